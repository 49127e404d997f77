/*
 * Immutable snapshot of one position on a market outcome, holding its stake, share count, value,
 * strike, expiry, settlement flag and cache time.
 */
package com.briredor.mobile.core.data

data class PositionEntity(
    val id: String,
    val marketId: String,
    val asset: String,
    val timeframe: String,
    val outcomeSide: String,
    val stakeUsd: Double,
    val shares: Double,
    val currentValueUsd: Double,
    val strikePrice: Double,
    val expiryEpochSeconds: Long,
    val settled: Boolean,
    val cachedAtEpochMillis: Long,
)
