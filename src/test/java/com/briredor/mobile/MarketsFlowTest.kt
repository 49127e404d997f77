/*
 * Drives the Compose UI through AppHarness, feeding price lines to the server and then reading the
 * rendered semantics tree. The first test checks that the home list shows three strikes around
 * spot for the chosen asset and timeframe, and that tapping a strike opens a detail route with no
 * tab bar. The other tests check where the four tabs are laid out: in one row on the default
 * narrow window, and in one column when the window is 800dp wide.
 */
package com.briredor.mobile

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.annotation.Config

class MarketsFlowTest : FeedTest() {
    @Test
    fun homeListsThePickedMarketsAndOpensTheirDetail() {
        val app = AppHarness(feed.url)
        app.prices(feed, "BTC/USD 64123.4 1.8", "ETH/USD 3500.04 -0.5")
        // The BTC 5M strikes lie at 0.001 around 64123.4: 64059.28, 64123.4 and 64187.52, shown in
        // whole dollars as $64,059, $64,123 and $64,188.
        listOf("$64,123", "+1.80%", "Above $64,059", "Above $64,123", "Above $64,188", "5M · ").forEach { assertTrue(it, app.shows(it)) }
        app.click("ETH")
        app.click("1H")
        // The 1H strikes for ETH sit 17.5 either side of 3500.04, a band of 0.005, and round to
        // ETH's 0.1 tick as 3482.5 and 3517.5.
        listOf("Ethereum", "$3,500.0", "-0.50%", "Above $3,482.5", "Above $3,517.5", "1H · ").forEach { assertTrue(it, app.shows(it)) }
        // Switching the asset replaces the BTC rows rather than adding to them.
        assertFalse(app.shows("Above $64,123"))

        app.click("Above $3,517.5")
        listOf("Market details", "Above $3,517.5 at expiry", "$3,500.0 · at or below strike", "SPOT · LIVE", "Resolution: Kraken spot").forEach { assertTrue(it, app.shows(it)) }
        assertFalse("no tab bar on a nested route", app.shows("Portfolio"))
        app.click("Back")
        assertTrue(app.shows("UP / DOWN MARKETS"))
    }

    @Test
    fun narrowWindowsUseTheBottomBarAndBackFromATabReturnsHome() {
        val app = AppHarness(feed.url)
        val tabs = tabNodes(app)
        // All tabs share one top edge and increase left to right, so the layout is a bottom bar.
        assertEquals(1, tabs.map { it.boundsInRoot.top }.distinct().size)
        assertTrue(tabs.zipWithNext().all { (a, b) -> a.boundsInRoot.left < b.boundsInRoot.left })
        app.click("Portfolio")
        app.click("Activity")
        assertTrue(app.shows("SETTLED MARKETS"))
        app.back()
        assertTrue(app.shows("UP / DOWN MARKETS"))
    }

    @Test
    @Config(qualifiers = "w800dp-h600dp")
    fun wideWindowsUseTheNavigationRail() {
        val app = AppHarness(feed.url)
        val tabs = tabNodes(app)
        // All tabs share one left edge and increase downwards, so the layout is a rail.
        assertEquals(1, tabs.map { it.boundsInRoot.left }.distinct().size)
        assertTrue(tabs.zipWithNext().all { (a, b) -> a.boundsInRoot.top < b.boundsInRoot.top })
    }

    /** The four tab items, once the NavHost has its first destination. */
    private fun tabNodes(app: AppHarness): List<SemanticsNode> {
        // "Settings" only appears once the tabs are composed.
        app.waitUntil(what = "tabs") { app.shows("Settings") }
        // Each label must match exactly one clickable node whose whole text is that label, so
        // longer texts that contain the label are not picked up.
        return listOf("Markets", "Portfolio", "Activity", "Settings").map { label ->
            app.nodes().single { node ->
                SemanticsActions.OnClick in node.config && node.config.getOrNull(SemanticsProperties.Text)?.map { it.text } == listOf(label)
            }
        }
    }
}
