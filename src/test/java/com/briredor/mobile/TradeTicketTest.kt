/*
 * Checks the full trade ticket opened from the quick-trade sheet. It covers input filtering, limit
 * validation and disabling of the confirm button, the disclaimer gate, and the return home after a
 * trade. It ends by checking the resulting position and the daily stake used.
 */
package com.briredor.mobile

import androidx.compose.ui.semantics.SemanticsProperties
import com.briredor.mobile.core.domain.OutcomeSide
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class TradeTicketTest : FeedTest() {
    @Test
    fun ticketChecksTheStakeGatesOnTheDisclaimerAndGoesBackAfterTheTrade() {
        val app = AppHarness(feed.url)
        app.prices(feed, "BTC/USD 64123.4")
        val state = { app.viewModel.uiState.value }
        app.click("NO ")
        app.click("Open full ticket")
        assertTrue(app.shows("Trade ticket"))
        // The ticket opens on the side chosen in the sheet, NO.
        assertEquals(listOf("SELECTED", "NO"), app.node("SELECTED").texts())
        // The stake field starts at 5.
        assertEquals("5", app.node("Stake amount").texts().first())

        app.type("Stake amount", "150")
        // 150 is more than the $100 still allowed today, so a message is shown and confirm is
        // disabled.
        assertTrue(app.shows("Stake exceeds today's remaining practice limit of $100.00."))
        assertTrue(SemanticsProperties.Disabled in app.node("Confirm paper trade").config)
        app.type("Stake amount", "12.345")
        // Input with three decimals is rejected, so the field keeps 150.
        assertEquals("150", app.node("Stake amount").texts().first())
        app.type("Stake amount", "")
        // An empty stake also disables confirm.
        assertTrue(SemanticsProperties.Disabled in app.node("Confirm paper trade").config)

        app.type("Stake amount", "20")
        assertFalse(app.shows("Stake exceeds"))
        app.click("Confirm paper trade · $20.00")
        assertTrue(app.shows("Practice trades use no real money."))
        app.click("I understand")
        app.waitUntil(what = "disclaimer accepted") { state().preferences.riskDisclaimerAccepted }
        app.click("Confirm paper trade · $20.00")
        app.waitUntil(what = "back home") { app.shows("UP / DOWN MARKETS") }
        val position = state().positions.single()
        assertEquals(listOf(OutcomeSide.NO, 20.0), listOf(position.side, position.stakeUsd))
        // The trade counts its 20 toward the day's used amount.
        assertEquals(20.0, state().preferences.dailyStakeUsedUsd, 0.0)
    }
}
