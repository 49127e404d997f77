/*
 * Turns a cached row back into a domain market. It returns null when the stored asset or timeframe
 * name is no longer an enum constant.
 */
package com.briredor.mobile.core.data

import com.briredor.mobile.core.domain.CryptoAsset
import com.briredor.mobile.core.domain.Market
import com.briredor.mobile.core.domain.Timeframe

/**
 * A null result lets observeMarkets drop the row instead of failing the flow.
 */
internal fun MarketEntity.toDomain(): Market? =
    runCatching {
        Market(
            id = id,
            asset = CryptoAsset.valueOf(asset),
            timeframe = Timeframe.valueOf(timeframe),
            strikePrice = strikePrice,
            expiryEpochSeconds = expiryEpochSeconds,
            yesProbability = yesProbability,
            noProbability = noProbability,
            volumeUsd = volumeUsd,
            oracleName = oracleName,
            isOpen = isOpen,
        )
    }.getOrNull()
