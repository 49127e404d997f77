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

class AppViewModel @Inject constructor(
    private val preferences: TradingPreferences,
    private val priceSocket: PriceSocket,
) : ViewModel() {
    private val _uiState = MutableStateFlow(AppUiState())
    val uiState: StateFlow<AppUiState> = _uiState.asStateFlow()
    private var feedJob: Job? = null
    private var clockJob: Job? = null

    init {
        viewModelScope.launch {
            preferences.state.collect { state ->
                _uiState.update { current -> current.copy(preferenceState = state) }
            }
        }
    }

    fun startLiveFeed() {
        // Only one feed loop runs at a time, and a repeat call also leaves the clock job as it is.
        if (feedJob?.isActive == true) return
        feedJob = viewModelScope.launch {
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
                        // Any update that arrives resets the backoff, so the next drop retries
                        // after one second.
                        retryDelaySeconds = 1L
                        val currentTimeMillis = System.currentTimeMillis()
                        _uiState.update { current -> current.withLiveUpdates(updates, currentTimeMillis) }
                    }
                    // A stream that completes normally counts as a failure, so the loop waits and
                    // reconnects.
                    throw IllegalStateException("Market feed ended")
                } catch (error: CancellationException) {
                    throw error
                } catch (_: Throwable) {
                    _uiState.update { current -> current.copy(feedStatus = MarketFeedStatus.RECONNECTING) }
                }
                delay(retryDelaySeconds * 1_000L)
                // Backoff doubles up to a 30 second cap: 1, 2, 4, 8, 16, 30, 30 seconds.
                retryDelaySeconds = (retryDelaySeconds * 2L).coerceAtMost(30L)
            }
        }
        clockJob?.cancel()
        clockJob = viewModelScope.launch {
            while (true) {
                // Markets are refreshed once a second even when no socket update arrives.
                delay(1_000L)
                val currentTimeMillis = System.currentTimeMillis()
                _uiState.update { current -> current.refreshLiveMarkets(currentTimeMillis) }
            }
        }
    }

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

    suspend fun placePaperTrade(market: Market, side: OutcomeSide, stakeUsd: Double): Boolean {
        // When preferences refuse the stake, no position is added and the caller gets false.
        if (!preferences.recordPracticeStake(stakeUsd)) return false
        val probability = if (side == OutcomeSide.YES) market.yesProbability else market.noProbability
        val position = Position(
            id = "paper-${System.currentTimeMillis()}",
            market = market,
            side = side,
            stakeUsd = stakeUsd,
            shares = if (probability > 0.0) stakeUsd / probability else 0.0,
            costBasisUsd = stakeUsd,
        )
        _uiState.update { current -> current.copy(positions = listOf(position) + current.positions) }
        return true
    }

    fun setDefaultStake(value: Double) = viewModelScope.launch { preferences.setDefaultStake(value) }
    fun setDailyLimit(value: Double) = viewModelScope.launch { preferences.setDailyLimit(value) }
    fun setPriceAlerts(value: Boolean) = viewModelScope.launch { preferences.setPriceAlerts(value) }
    fun setBiometric(value: Boolean) = viewModelScope.launch { preferences.setBiometric(value) }
    fun setDynamicColors(value: Boolean) =
        viewModelScope.launch { preferences.setDynamicColors(value) }

    fun acceptRiskDisclaimer() = viewModelScope.launch { preferences.acceptRiskDisclaimer() }
}
