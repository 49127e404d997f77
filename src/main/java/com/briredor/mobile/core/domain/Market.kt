package com.briredor.mobile.core.domain

/**
 * A single Up/Down binary market as the UI sees it. `strikePrice`/`expiryEpochSeconds`
 * describe the window it expires into.
 */
data class Market(
    val id: String,
    val asset: CryptoAsset,
    val timeframe: Timeframe,
    val strikePrice: Double,
    val expiryEpochSeconds: Long,
    val yesProbability: Double,
    val noProbability: Double,
    val volumeUsd: Double,
    val oracleName: String = "Pyth",
    val isOpen: Boolean = true,
)
