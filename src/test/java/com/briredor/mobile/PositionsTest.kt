/*
 * Checks how paper positions are shown and settled through the real view model and UI. Trades are
 * placed by calling placePaperTrade directly, and the Portfolio and Activity tabs are then read
 * from the semantics tree. The first test checks that open positions are valued at shares times
 * current YES odds and grouped by asset. The second places trades on a market that has already
 * expired and checks the win, loss and payout figures that settlement produces.
 */
package com.briredor.mobile

import com.briredor.mobile.core.domain.CryptoAsset
import com.briredor.mobile.core.domain.Market
import com.briredor.mobile.core.domain.OutcomeSide
import com.briredor.mobile.core.domain.Timeframe
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class PositionsTest : FeedTest() {
    @Test
    fun portfolioGroupsOpenPositionsByAssetWithTheirValueAndPnl() {
        val app = AppHarness(feed.url)
        app.prices(feed, "BTC/USD 64123.4", "SOL/USD 150")
        val state = { app.viewModel.uiState.value }
        // 64123.0 is the middle strike for a spot of 64123.4.
        val btc = state().markets.first { it.asset == CryptoAsset.BTC && it.strikePrice == 64123.0 }
        runBlocking {
            app.viewModel.placePaperTrade(btc, OutcomeSide.YES, 10.0)
            app.viewModel.placePaperTrade(state().markets.first { it.asset == CryptoAsset.SOL }, OutcomeSide.NO, 5.0)
        }
        app.click("Portfolio")
        app.idle(1_000)
        val position = state().positions.first { it.market.asset == CryptoAsset.BTC }
        // The value follows the market's current YES probability, not the stake.
        assertEquals(position.shares * position.market.yesProbability, position.currentValueUsd, 1e-9)
        val total = state().positions.sumOf { it.currentValueUsd }
        // "2 ACTIVE" counts both positions, while "1 position" is the count inside one asset's
        // group.
        listOf("2 ACTIVE", "1 position", "5M · > $64,123", "$10.00", "$%.2f".format(position.currentValueUsd), "$%.2f".format(total), "SOL")
            .forEach { assertTrue(it, app.shows(it)) }
    }

    @Test
    fun expiredPositionsSettleIntoActivity() {
        val app = AppHarness(feed.url)
        app.prices(feed, "BTC/USD 64123.4")
        // The expiry is one second in the past, so settlement happens without waiting.
        val expiry = System.currentTimeMillis() / 1000 - 1
        // Built directly rather than taken from the feed, with odds of 0.5 on each side and no
        // volume.
        val expired = Market("btc-expired", CryptoAsset.BTC, Timeframe.M5, 64000.0, expiry, 0.5, 0.5, 0.0)
        runBlocking {
            app.viewModel.placePaperTrade(expired, OutcomeSide.YES, 10.0)
            app.viewModel.placePaperTrade(expired, OutcomeSide.NO, 8.0)
            // Spot exactly at the strike is not above it: YES loses.
            app.viewModel.placePaperTrade(expired.copy(strikePrice = 64123.4), OutcomeSide.YES, 4.0)
        }
        app.waitUntil(what = "settlement") { app.viewModel.uiState.value.positions.all { it.settled } }
        val activity = app.viewModel.uiState.value.activity
        // Both lists come newest first. The YES at a strike of 64123.4 loses its 4, the NO loses
        // its 8, and the YES at 64000 wins.
        assertEquals(listOf(false, false, true), activity.map { it.won })
        assertEquals(listOf(-4.0, -8.0, 10.0), activity.map { it.pnlUsd })
        // The winning YES bought 10 / 0.5 = 20 shares, and each pays 1 at settlement, so it is
        // worth 20 and its profit is 10. Losing positions are worth 0.
        assertEquals(listOf(0.0, 0.0, 20.0), app.viewModel.uiState.value.positions.map { it.currentValueUsd })
        app.click("Portfolio")
        assertTrue(app.shows("0 ACTIVE"))
        app.click("Activity")
        // One win in three trades is shown as 33% and "1 / 3 W". The losing NO is formatted as
        // "$-8.00".
        listOf("01", "02", "33%", "1 / 3 W", "BTC YES · 5m", "BTC NO · 5m", "$64,000 · $10", "$64,123 · $4", "+$10.00", "$-8.00", "WIN", "LOSS")
            .forEach { assertTrue(it, app.shows(it)) }
    }
}
