/*
 * Immutable snapshot of one symbol's live price and observation time.
 */
package com.briredor.mobile.core.network

data class LiveSpotUpdate(
    val symbol: String,
    val price: Double,
    val change24hPercent: Double?,
    val observedAtEpochMillis: Long,
)
