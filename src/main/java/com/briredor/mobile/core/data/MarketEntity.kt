/*
 * Holds one row of the markets table, keyed by id. MarketDao_Impl binds and reads these fields in
 * this order, and it stores isOpen as 0 or 1.
 */
package com.briredor.mobile.core.data

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "markets")
data class MarketEntity(
    @PrimaryKey val id: String,
    val asset: String,
    val timeframe: String,
    val strikePrice: Double,
    val expiryEpochSeconds: Long,
    val yesProbability: Double,
    val noProbability: Double,
    val volumeUsd: Double,
    val oracleName: String,
    val isOpen: Boolean,
    val cachedAtEpochMillis: Long,
)
