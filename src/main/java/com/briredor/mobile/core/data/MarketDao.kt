/*
 * Storage contract that the repository reads as a flow and writes by upsert.
 */
package com.briredor.mobile.core.data

import kotlinx.coroutines.flow.Flow

interface MarketDao {
    fun observeOpenMarkets(): Flow<List<MarketEntity>>

    suspend fun upsertMarkets(markets: List<MarketEntity>)

    suspend fun deleteExpired(beforeEpochSeconds: Long)
}
