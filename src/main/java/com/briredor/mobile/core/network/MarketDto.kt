/*
 * Gson-mapped market record from the REST list, with strike, expiry, yes/no probabilities and
 * volume.
 */
package com.briredor.mobile.core.network

data class MarketDto(
    val id: String,
    val asset: String,
    val timeframe: String,
    val strikePrice: Double,
    val expiryEpochSeconds: Long,
    val yesProbability: Double,
    val noProbability: Double,
    val volumeUsd: Double,
    val oracleName: String,
    val isOpen: Boolean,
)
