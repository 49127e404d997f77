package com.briredor.mobile.core.domain

/**
 * One price tick, observed at [observedAtEpochMillis].
 */
data class LivePricePoint(
    val price: Double,
    val observedAtEpochMillis: Long,
)
