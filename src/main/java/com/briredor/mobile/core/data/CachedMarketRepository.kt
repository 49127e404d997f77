/*
 * Keeps a local store of markets and fills it from the network. observeMarkets re-maps stored rows
 * to domain markets on each store emission, and refreshMarkets fetches, converts and upserts rows,
 * so readers see new data only after a refresh writes it.
 */
package com.briredor.mobile.core.data

import com.briredor.mobile.core.domain.CryptoAsset
import com.briredor.mobile.core.domain.Market
import com.briredor.mobile.core.domain.MarketRepository
import com.briredor.mobile.core.domain.Timeframe
import com.briredor.mobile.core.network.MarketApi
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

class CachedMarketRepository(
    private val dao: MarketDao,
    private val api: MarketApi,
) : MarketRepository {
    override fun observeMarkets(): Flow<List<Market>> =
        dao.observeOpenMarkets().map { markets ->
            markets.mapNotNull { it.toDomain() }
        }

    override suspend fun refreshMarkets() {
        // If the fetch fails, nothing is written and the store keeps its previous rows.
        runCatching { api.getMarkets() }
            .onSuccess { dtos ->
                // Rows with an unknown asset or timeframe are skipped.
                val entities = dtos.mapNotNull { dto ->
                    runCatching {
                        // Asset matching ignores case through uppercase, so "btc" becomes BTC.
                        // Timeframe must equal a label exactly, or first throws and the row is
                        // skipped.
                        MarketEntity(
                            id = dto.id,
                            asset = CryptoAsset.valueOf(dto.asset.uppercase()).name,
                            timeframe = Timeframe.entries.first { it.label == dto.timeframe }.name,
                            strikePrice = dto.strikePrice,
                            expiryEpochSeconds = dto.expiryEpochSeconds,
                            yesProbability = dto.yesProbability,
                            noProbability = dto.noProbability,
                            volumeUsd = dto.volumeUsd,
                            oracleName = dto.oracleName,
                            isOpen = dto.isOpen,
                            cachedAtEpochMillis = System.currentTimeMillis(),
                        )
                    }.getOrNull()
                }
                // Runs even when every row was skipped, so an empty list may be upserted.
                dao.upsertMarkets(entities)
            }
    }
}
