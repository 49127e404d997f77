package com.briredor.mobile.core.domain

import kotlinx.coroutines.flow.Flow

/**
 * Source of market data.
 */
interface MarketRepository {
    /** Emits the current market list. */
    fun observeMarkets(): Flow<List<Market>>

    /** Refreshes the market data. */
    suspend fun refreshMarkets()
}
