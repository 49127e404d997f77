/*
 * Five market window lengths, each with a short label, a duration in seconds and a strike band
 * value.
 */
package com.briredor.mobile.core.domain

enum class Timeframe(
    val label: String,
    val durationSeconds: Long,
    val strikeBand: Double,
) {
    /**
     * 5 * 60 gives 300 seconds; strikeBand grows from 0.001 to 0.02 as the windows lengthen.
     */
    M5("5m", durationSeconds = 5 * 60, strikeBand = 0.001),
    M15("15m", durationSeconds = 15 * 60, strikeBand = 0.0025),
    H1("1h", durationSeconds = 60 * 60, strikeBand = 0.005),
    H4("4h", durationSeconds = 4 * 60 * 60, strikeBand = 0.01),
    H24("24h", durationSeconds = 24 * 60 * 60, strikeBand = 0.02),
}
