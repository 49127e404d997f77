/*
 * Checks the view model's pure market rules through Rules' reflective calls, with a fixed clock so
 * the results do not depend on when the test runs. The first test covers how withLiveUpdates
 * merges bursts, replays, future timestamps, stale updates and unknown symbols into prices and
 * capped history. The second covers estimateYesProbability at and before expiry. The third covers
 * nextExpiry for intraday periods and for the daily expiry at 16:00 New York time.
 */
package com.briredor.mobile

import com.briredor.mobile.core.domain.CryptoAsset.BTC
import com.briredor.mobile.core.domain.CryptoAsset.ETH
import com.briredor.mobile.core.domain.CryptoAsset.SOL
import com.briredor.mobile.core.domain.CryptoAsset.XRP
import com.briredor.mobile.core.domain.MarketFeedStatus
import com.briredor.mobile.core.domain.Timeframe
import com.briredor.mobile.core.network.LiveSpotUpdate
import java.time.ZoneId
import java.time.ZonedDateTime
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class MarketRulesTest {
    /**
     * Epoch milliseconds, passed as "now" to every rule.
     */
    private val now = 1_800_000_000_000L

    @Test
    fun liveUpdatesKeepASortedCappedHistoryWithoutReplaysAndAClampedClock() {
        // 250 points, newest first: only the newest 240 stay, oldest first.
        val burst = (0 until 250).map { LiveSpotUpdate("BTC/USD", 100.0 + it, null, now - it * 10L) }
        // Item 0 carries the newest timestamp (now) and price 100.0; item 249 is the oldest.
        val state = Rules.withLiveUpdates(AppUiState(), burst, now)
        val history = state.priceHistory.getValue(BTC)
        assertEquals(240, history.size)
        assertEquals(history.sortedBy { it.observedAtEpochMillis }, history)
        // The current price comes from the newest timestamp, not from the last item in the list.
        assertEquals(100.0, state.prices.getValue(BTC), 0.0)
        assertEquals(MarketFeedStatus.LIVE, state.feedStatus)

        // A second update with the same timestamp adds no history point but still updates the 24h
        // change.
        val replayed = Rules.withLiveUpdates(state, listOf(LiveSpotUpdate("BTC/USD", 100.0, 2.0, now)), now)
        assertEquals(history, replayed.priceHistory.getValue(BTC))
        assertEquals(2.0, replayed.priceChanges24h.getValue(BTC), 0.0)

        val ahead = Rules.withLiveUpdates(replayed, listOf(LiveSpotUpdate("ETH/USD", 3000.0, null, now + 60_000)), now)
        // An update stamped 60 s ahead is clamped to now.
        assertEquals(now, ahead.lastMarketUpdateEpochMillis)
        // The ETH update is 5 s older than the one already held, so it must not replace it.
        // DOGE/USD is ignored.
        val older = Rules.withLiveUpdates(ahead, listOf(LiveSpotUpdate("ETH/USD", 3001.0, null, now - 5_000), LiveSpotUpdate("DOGE/USD", 1.0, null, now)), now)
        assertEquals(now, older.lastMarketUpdateEpochMillis)
        assertEquals(3000.0, older.prices.getValue(ETH), 0.0)
        // Only BTC and ETH have prices, so the DOGE update added no key.
        assertEquals(setOf(BTC, ETH), older.prices.keys)
    }

    @Test
    fun modelOddsSnapAtExpiryAndFollowSpotBefore() {
        // At or after expiry the odds snap to 0.999 or 0.001. Spot equal to the strike counts as
        // not above it, and a negative time left behaves like zero.
        assertEquals(0.999, Rules.estimateYesProbability(BTC, 101.0, 100.0, 0), 0.0)
        assertEquals(0.001, Rules.estimateYesProbability(BTC, 100.0, 100.0, 0), 0.0)
        assertEquals(0.001, Rules.estimateYesProbability(BTC, 101.0, 102.0, -5), 0.0)
        // At the money with time left, the odds are one half.
        assertEquals(0.5, Rules.estimateYesProbability(ETH, 100.0, 100.0, 3_600), 1e-12)
        // Before expiry, spot far above or below the strike is clamped to 0.995 or 0.005 rather
        // than to the snapped values.
        assertEquals(0.995, Rules.estimateYesProbability(SOL, 200.0, 100.0, 60), 0.0)
        assertEquals(0.005, Rules.estimateYesProbability(XRP, 50.0, 100.0, 60), 0.0)
        // The same distance above the strike is less certain with a day left than with an hour
        // left.
        assertTrue(Rules.estimateYesProbability(BTC, 101.0, 100.0, 86_400) < Rules.estimateYesProbability(BTC, 101.0, 100.0, 3_600))
    }

    @Test
    fun expiriesFallOnTheNextBoundaryAndDailyOnesAtFourPmNewYork() {
        assertEquals(1_800L, Rules.nextExpiry(Timeframe.M15, 1_000))
        // A time already on a boundary moves to the next one, so 900 gives 1800 and not 900.
        assertEquals(1_800L, Rules.nextExpiry(Timeframe.M15, 900))
        assertEquals(600L, Rules.nextExpiry(Timeframe.M5, 300))
        fun ny(day: Int, hour: Int, minute: Int = 0) = ZonedDateTime.of(2026, 3, day, hour, minute, 0, 0, ZoneId.of("America/New_York")).toEpochSecond()
        // One minute before 16:00 gives the same day's 16:00, while exactly 16:00 gives the next
        // day's.
        assertEquals(ny(6, 16), Rules.nextExpiry(Timeframe.H24, ny(6, 15, 59)))
        assertEquals(ny(7, 16), Rules.nextExpiry(Timeframe.H24, ny(6, 16)))
        // Across the switch to daylight saving time (8 March) it stays at 16:00 local.
        assertEquals(ny(8, 16), Rules.nextExpiry(Timeframe.H24, ny(7, 17)))
    }
}
