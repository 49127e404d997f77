/*
 * Checks the quick-trade sheet opened from a market row's YES or NO button. It shows a stake
 * clamped to its presets, switches side and stake, and refuses to place a trade until the risk
 * disclaimer is acknowledged. Once acknowledged, the trade becomes a position and the sheet
 * closes. Reopening the sheet and moving to the full ticket shows the daily limit reduced by that
 * trade.
 */
package com.briredor.mobile

import com.briredor.mobile.core.domain.OutcomeSide
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class QuickTradeTest : FeedTest() {
    @Test
    fun sheetShowsTheTicketGatesOnTheDisclaimerAndPlacesTheTrade() {
        val app = AppHarness(feed.url)
        app.prices(feed, "BTC/USD 64123.4")
        val state = { app.viewModel.uiState.value }
        val market = state().markets.first()
        // The sheet starts from the default stake clamped to its presets, $1 to $25.
        app.viewModel.setDefaultStake(50.0)
        app.waitUntil(what = "default stake") { state().preferences.defaultStakeUsd == 50.0 }
        // The trailing space matches the row's YES button and not other texts that begin with
        // "YES".
        app.click("YES ")
        listOf("QUICK TRADE", "Above $64,059 at expiry", "Confirm paper YES · $25.00", "Today's remaining cap", "$100.00").forEach { assertTrue(it, app.shows(it)) }
        app.click("$10.0")
        app.click("NO")
        // The payout is the stake divided by the NO probability.
        val payout = "$%.2f".format(10.0 / state().markets.first().noProbability)
        listOf("Confirm paper NO · $10.00", "Maximum loss", payout).forEach { assertTrue(it, app.shows(it)) }

        app.click("Confirm paper NO")
        assertTrue(app.shows("Practice-only risk acknowledgement"))
        // The first confirm only opens the disclaimer; no position is made.
        assertTrue(state().positions.isEmpty())
        app.click("Acknowledge")
        app.waitUntil(what = "disclaimer accepted") { state().preferences.riskDisclaimerAccepted }
        app.click("Confirm paper NO")
        app.waitUntil(what = "snackbar") { app.shows("Paper trade added to Portfolio") }
        val position = state().positions.single()
        assertEquals(listOf(market.id, OutcomeSide.NO, 10.0), listOf(position.market.id, position.side, position.stakeUsd))
        assertFalse(app.shows("QUICK TRADE"))

        app.click("YES ")
        app.click("Open full ticket")
        assertTrue(app.shows("Trade ticket"))
        // The remaining limit is 100 - 10 = 90 after the NO trade.
        assertTrue(app.shows("Remaining $90.00"))
    }
}
