package com.briredor.mobile.core.domain

/**
 * A user position inside one Up/Down market. Stake is what the user put at
 * risk; [shares] is what they hold; [currentValueUsd] is the position's
 * current value.
 */
data class Position(
    val id: String,
    val market: Market,
    val side: OutcomeSide,
    val stakeUsd: Double,
    val shares: Double,
    val currentValueUsd: Double,
    val settled: Boolean = false,
)
