/*
 * Holds one immutable snapshot of what the app shows: markets, latest prices, 24-hour changes and
 * price history per asset, the chosen asset and timeframe, positions, activity, feed status, last
 * update time and trading preferences.
 */
package com.briredor.mobile

import com.briredor.mobile.core.data.TradingPreferenceState
import com.briredor.mobile.core.domain.CryptoAsset
import com.briredor.mobile.core.domain.LivePricePoint
import com.briredor.mobile.core.domain.Market
import com.briredor.mobile.core.domain.MarketFeedStatus
import com.briredor.mobile.core.domain.Position
import com.briredor.mobile.core.domain.Timeframe
import com.briredor.mobile.feature.activity.ActivityEntry

/**
 * The defaults describe the state before any data arrives: every collection is empty, BTC on M5 is
 * selected, the feed is CONNECTING and the update time is 0. Looking up an asset that is not in
 * one of the maps returns null.
 */
data class AppUiState(
    val markets: List<Market> = emptyList(),
    val prices: Map<CryptoAsset, Double> = emptyMap(),
    val priceChanges24h: Map<CryptoAsset, Double> = emptyMap(),
    val priceHistory: Map<CryptoAsset, List<LivePricePoint>> = emptyMap(),
    val selectedAsset: CryptoAsset = CryptoAsset.BTC,
    val selectedTimeframe: Timeframe = Timeframe.M5,
    val positions: List<Position> = emptyList(),
    val activity: List<ActivityEntry> = emptyList(),
    val feedStatus: MarketFeedStatus = MarketFeedStatus.CONNECTING,
    val lastMarketUpdateEpochMillis: Long = 0,
    val preferences: TradingPreferenceState = TradingPreferenceState()
)
