/*
 * Keeps the app's whole screen state in one state flow: it copies stored trading preferences into
 * it and, while the live feed runs, merges batches of spot prices into per-asset history. From
 * that history it rebuilds a set of strike markets and revalues or settles paper positions. Two
 * coroutines write the same state: a feed loop that reconnects with growing delays, and a
 * one-second clock that refreshes markets so expiries and probabilities move without new prices.
 * Paper trades are added only after the preference store accepts the stake. Odds come from the log
 * distance of spot to strike, scaled by a per-asset daily volatility.
 */
package com.briredor.mobile

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.briredor.mobile.core.data.TradingPreferences
import com.briredor.mobile.core.domain.CryptoAsset
import com.briredor.mobile.core.domain.Market
import com.briredor.mobile.core.domain.MarketFeedStatus
import com.briredor.mobile.core.domain.OutcomeSide
import com.briredor.mobile.core.domain.Position
import com.briredor.mobile.core.domain.Timeframe
import com.briredor.mobile.core.network.PriceSocket
import java.util.concurrent.CancellationException
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import com.briredor.mobile.core.domain.LivePricePoint
import com.briredor.mobile.core.network.LiveSpotUpdate
import com.briredor.mobile.core.ui.formatPrice
import com.briredor.mobile.feature.activity.ActivityEntry
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Locale
import kotlin.math.exp
import kotlin.math.ln
import kotlin.math.round
import kotlin.math.sqrt

class AppViewModel @Inject constructor(
    private val preferences: TradingPreferences,
    private val priceSocket: PriceSocket,
) : ViewModel() {
    /**
     * Every write goes through update, an atomic read-modify-write on the flow, so the feed loop,
     * the clock and user actions don't lose each other's field changes.
     */
    private val _uiState = MutableStateFlow(AppUiState())
    val uiState: StateFlow<AppUiState> = _uiState.asStateFlow()
    /**
     * The two jobs are kept so that startLiveFeed can tell whether a feed is already running and
     * stopLiveFeed can cancel both.
     */
    private var feedJob: Job? = null
    private var clockJob: Job? = null

    init {
        viewModelScope.launch {
            // This collector runs for the view model's whole lifetime and replaces only the
            // preferences field on each emission.
            preferences.state.collect { state ->
                _uiState.update { current -> current.copy(preferences = state) }
            }
        }
    }

    fun startLiveFeed() {
        // A second call while the feed is active returns here, so the clock is not restarted
        // either.
        if (feedJob?.isActive == true) return
        feedJob = viewModelScope.launch {
            // connectedOnce picks the CONNECTING or RECONNECTING label, and any received batch
            // resets the retry delay to one second.
            var connectedOnce = false
            var retryDelaySeconds = 1L
            while (true) {
                _uiState.update { current ->
                    current.copy(
                        feedStatus = if (connectedOnce) MarketFeedStatus.RECONNECTING else MarketFeedStatus.CONNECTING,
                    )
                }
                try {
                    priceSocket.updates().collect { updates ->
                        connectedOnce = true
                        retryDelaySeconds = 1L
                        val currentTimeMillis = System.currentTimeMillis()
                        _uiState.update { current -> current.withLiveUpdates(updates, currentTimeMillis) }
                    }
                    // A socket flow that completes normally is treated as a failure, so the loop
                    // shows RECONNECTING and connects again.
                    throw IllegalStateException("Market feed ended")
                } catch (error: CancellationException) {
                    // Cancellation is rethrown so that stopLiveFeed or clearing the scope ends the
                    // loop instead of being caught below as a retry.
                    throw error
                } catch (_: Throwable) {
                    _uiState.update { current -> current.copy(feedStatus = MarketFeedStatus.RECONNECTING) }
                }
                delay(retryDelaySeconds * 1_000L)
                // The delays grow as 1, 2, 4, 8 and 16 seconds, then stay at 30 until a batch
                // arrives.
                retryDelaySeconds = (retryDelaySeconds * 2L).coerceAtMost(30L)
            }
        }
        // The old ticker is cancelled first so that only one clock refreshes markets each second.
        clockJob?.cancel()
        clockJob = viewModelScope.launch {
            while (true) {
                delay(1_000L)
                val currentTimeMillis = System.currentTimeMillis()
                _uiState.update { current -> current.refreshLiveMarkets(currentTimeMillis) }
            }
        }
    }

    /**
     * Markets, prices and positions are kept; only the jobs stop, and the status shows OFFLINE.
     */
    fun stopLiveFeed() {
        feedJob?.cancel()
        feedJob = null
        clockJob?.cancel()
        clockJob = null
        _uiState.update { current ->
            current.copy(feedStatus = MarketFeedStatus.OFFLINE)
        }
    }

    fun selectAsset(asset: CryptoAsset) = _uiState.update { it.copy(selectedAsset = asset) }

    fun selectTimeframe(timeframe: Timeframe) = _uiState.update { it.copy(selectedTimeframe = timeframe) }

    /**
     * Returns false and changes nothing if the preference store rejects the stake. Shares are
     * stake divided by the chosen side's probability: $10 at 0.25 buys 40 shares, worth $40 on a
     * win. A probability of zero gives zero shares. The new position goes to the front of the
     * list.
     */
    suspend fun placePaperTrade(market: Market, side: OutcomeSide, stakeUsd: Double): Boolean {
        if (!preferences.recordPracticeStake(stakeUsd)) return false
        val probability = if (side == OutcomeSide.YES) market.yesProbability else market.noProbability
        val position = Position(
            id = "paper-${System.currentTimeMillis()}",
            market = market,
            side = side,
            stakeUsd = stakeUsd,
            shares = if (probability > 0.0) stakeUsd / probability else 0.0,
            currentValueUsd = stakeUsd,
        )
        _uiState.update { current -> current.copy(positions = listOf(position) + current.positions) }
        return true
    }

    /**
     * These setters are not awaited; the new values reach the UI state through the preferences
     * collector started in init.
     */
    fun setDefaultStake(value: Double) = viewModelScope.launch { preferences.setDefaultStake(value) }
    fun setDailyLimit(value: Double) = viewModelScope.launch { preferences.setDailyLimit(value) }
    fun setPriceAlerts(value: Boolean) = viewModelScope.launch { preferences.setPriceAlerts(value) }
    fun setBiometric(value: Boolean) = viewModelScope.launch { preferences.setBiometric(value) }
    fun setDynamicColors(value: Boolean) =
        viewModelScope.launch { preferences.setDynamicColors(value) }

    fun acceptRiskDisclaimer() = viewModelScope.launch { preferences.acceptRiskDisclaimer() }
}

private const val MAX_CHART_POINTS = 240

// Expiries show in the device's local time.
private val SETTLED_LABEL = DateTimeFormatter.ofPattern("MMM d, HH:mm", Locale.US)

/**
 * An empty batch only marks the feed LIVE. Each update is matched to an asset by the "TICKER/"
 * prefix of its symbol, and unknown symbols are skipped. A point with the same time and price as
 * an existing one is not added again. History is kept in time order and cut to the newest 240
 * points, and the 24h change is overwritten only when the update carries one.
 */
private fun AppUiState.withLiveUpdates(
    updates: List<LiveSpotUpdate>,
    nowMillis: Long,
): AppUiState {
    if (updates.isEmpty()) return copy(feedStatus = MarketFeedStatus.LIVE)
    val nextHistory = priceHistory.toMutableMap()
    val nextChanges = priceChanges24h.toMutableMap()
    updates.forEach { update ->
        val asset = CryptoAsset.entries.firstOrNull { update.symbol.startsWith("${it.ticker}/") } ?: return@forEach
        val nextPoints = nextHistory[asset].orEmpty().toMutableList().apply {
            val point = LivePricePoint(update.price, update.observedAtEpochMillis)
            if (none { it.observedAtEpochMillis == point.observedAtEpochMillis && it.price == point.price }) add(point)
        }.sortedBy { it.observedAtEpochMillis }.takeLast(MAX_CHART_POINTS)
        nextHistory[asset] = nextPoints
        update.change24hPercent?.let { nextChanges[asset] = it }
    }
    // The price is the newest point by observed time, not the last update to arrive.
    val nextPrices = nextHistory.mapValues { (_, points) -> points.last().price }
    // Timestamps later than the device clock are capped at now, and maxOf keeps the last-update
    // time from moving backwards.
    val lastUpdate = updates.maxOfOrNull { it.observedAtEpochMillis }?.coerceAtMost(nowMillis) ?: lastMarketUpdateEpochMillis
    return copy(
        prices = nextPrices,
        priceChanges24h = nextChanges,
        priceHistory = nextHistory,
        feedStatus = MarketFeedStatus.LIVE,
        lastMarketUpdateEpochMillis = maxOf(lastMarketUpdateEpochMillis, lastUpdate),
    ).refreshLiveMarkets(nowMillis)
}

/**
 * Does nothing until some price exists. For each priced asset and timeframe, the expired markets
 * are dropped and the live ones get new odds. If none are still live, three new strikes are
 * created around spot.
 */
private fun AppUiState.refreshLiveMarkets(nowMillis: Long): AppUiState {
    if (prices.isEmpty()) return this
    val nowSeconds = nowMillis / 1000L
    var nextMarkets = markets
    CryptoAsset.entries.forEach { asset ->
        val spot = prices[asset] ?: return@forEach
        Timeframe.entries.forEach { timeframe ->
            val family = nextMarkets.filter { it.asset == asset && it.timeframe == timeframe && it.expiryEpochSeconds > nowSeconds }
            val withoutFamily = nextMarkets.filterNot { it.asset == asset && it.timeframe == timeframe }
            // Expired families are replaced by a fresh set of strikes around the current spot price
            val nextFamily = if (family.isEmpty()) createMarketFamily(asset, timeframe, spot, nowSeconds) else family.map { it.withEstimate(spot, nowSeconds) }
            nextMarkets = withoutFamily + nextFamily
        }
    }
    nextMarkets = nextMarkets.sortedWith(compareBy<Market>({ it.asset.ordinal }, { it.timeframe.ordinal }, { it.strikePrice }))
    // Open positions take the refreshed copy of their market by id; if the market was dropped,
    // they keep their stored copy.
    val byId = nextMarkets.associateBy { it.id }
    val settledNow = mutableListOf<ActivityEntry>()
    val nextPositions = positions.map { position ->
        if (position.settled) return@map position
        val market = position.market
        val spot = prices[market.asset]
        // An expired position settles at the spot of this moment: YES wins above the strike, NO
        // at or below it. A win is worth one dollar a share, a loss nothing.
        if (spot != null && market.expiryEpochSeconds <= nowSeconds) {
            val won = (spot > market.strikePrice) == (position.side == OutcomeSide.YES)
            val value = if (won) position.shares else 0.0
            // With $10 staked for 40 shares, a win records a gain of +$30 and a loss records −$10.
            // New entries go ahead of older activity.
            settledNow += ActivityEntry(
                asset = market.asset,
                timeframe = market.timeframe,
                side = position.side,
                strike = formatPrice(market.asset, market.strikePrice),
                stakeUsd = position.stakeUsd,
                won = won,
                pnlUsd = value - position.stakeUsd,
                settledLabel = SETTLED_LABEL.format(Instant.ofEpochSecond(market.expiryEpochSeconds).atZone(ZoneId.systemDefault())),
            )
            return@map position.copy(settled = true, currentValueUsd = value)
        }
        val refreshed = byId[market.id] ?: market
        val probability = if (position.side == OutcomeSide.YES) refreshed.yesProbability else refreshed.noProbability
        position.copy(market = refreshed, currentValueUsd = position.shares * probability)
    }
    return copy(
        markets = nextMarkets,
        positions = nextPositions,
        activity = settledNow + activity,
    )
}

/**
 * The three strikes sit at spot times (1 − band), spot, and spot times (1 + band). Ids hold the
 * expiry and the index, so each new family gets new ids.
 */
private fun createMarketFamily(
    asset: CryptoAsset,
    timeframe: Timeframe,
    spot: Double,
    nowSeconds: Long,
): List<Market> {
    val expiry = nextExpiry(timeframe, nowSeconds)
    return listOf(-1.0, 0.0, 1.0).mapIndexed { index, step ->
        val rawStrike = spot * (1.0 + timeframe.strikeBand * step)
        // Strikes are rounded to a per-asset price tick
        val tick = when (asset) {
            CryptoAsset.BTC -> 1.0
            CryptoAsset.ETH -> 0.1
            CryptoAsset.XRP -> 0.0001
            CryptoAsset.SOL -> 0.01
        }
        // For XRP, a raw strike of 0.52347 divided by 0.0001 is 5234.7, which rounds to 5235,
        // giving 0.5235.
        val strike = round(rawStrike / tick) * tick
        val yes = estimateYesProbability(asset, spot, strike, expiry - nowSeconds)
        Market(
            id = "${asset.ticker.lowercase(Locale.ROOT)}-${timeframe.label}-$expiry-$index",
            asset = asset,
            timeframe = timeframe,
            strikePrice = strike,
            expiryEpochSeconds = expiry,
            yesProbability = yes,
            noProbability = 1.0 - yes,
            volumeUsd = 0.0,
            oracleName = "Kraken spot",
        )
    }
}

/**
 * Strike and expiry stay the same; both sides are recomputed so they add up to one.
 */
private fun Market.withEstimate(spot: Double, nowSeconds: Long): Market {
    val yes = estimateYesProbability(asset, spot, strikePrice, expiryEpochSeconds - nowSeconds)
    return copy(yesProbability = yes, noProbability = 1.0 - yes)
}

private fun estimateYesProbability(
    asset: CryptoAsset,
    spot: Double,
    strike: Double,
    secondsRemaining: Long,
): Double {
    // At or past expiry the answer is near-certain, and spot equal to strike counts as NO.
    if (secondsRemaining <= 0) return if (spot > strike) 0.999 else 0.001
    val dailyVolatility = when (asset) {
        CryptoAsset.BTC -> 0.040
        CryptoAsset.ETH -> 0.050
        CryptoAsset.SOL -> 0.070
        CryptoAsset.XRP -> 0.070
    }
    // Volatility grows with the square root of time: BTC with one hour left gets 0.04 ×
    // √(3600/86400), about 0.0082.
    val horizonVolatility = dailyVolatility * sqrt(secondsRemaining / 86_400.0)
    // With spot 60600 and strike 60000, ln(1.01) is about 0.00995, so z is about 1.22 and YES is
    // about 0.89. Spot equal to strike gives z = 0 and 0.5.
    val z = (ln(spot / strike) / horizonVolatility).coerceIn(-12.0, 12.0)
    // Logistic approximation of the standard normal CDF
    return (1.0 / (1.0 + exp(-1.702 * z))).coerceIn(0.005, 0.995)
}

/**
 * For H24 the expiry is today's 16:00 New York time, or tomorrow's if that time has passed. Other
 * timeframes expire at the next multiple of their duration after now, counted from the epoch. With
 * a 900-second interval, now at 1000 or at exactly 900 both give 1800.
 */
private fun nextExpiry(timeframe: Timeframe, nowSeconds: Long): Long {
    val now = Instant.ofEpochSecond(nowSeconds)
    if (timeframe == Timeframe.H24) {
        // Daily markets expire at 16:00 New York time
        val newYork = ZoneId.of("America/New_York")
        val zonedNow = now.atZone(newYork)
        var expiry = zonedNow.toLocalDate().atTime(16, 0).atZone(newYork)
        if (!expiry.isAfter(zonedNow)) expiry = expiry.plusDays(1)
        return expiry.toEpochSecond()
    }
    val interval = timeframe.durationSeconds
    return (nowSeconds / interval + 1) * interval
}
