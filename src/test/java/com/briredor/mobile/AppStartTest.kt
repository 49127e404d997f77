package com.briredor.mobile

import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    @Test
    fun launcherStartsTheAppOnTheMarketsTabWithItsFourTabs() {
        val app = AppHarness()
        assertTrue(app.shows("UP / DOWN MARKETS"))
        listOf("Markets", "Portfolio", "Activity", "Settings").forEach { label ->
            assertTrue("tab $label shown", app.shows(label))
        }
        assertTrue(app.activity.application is BriredorApplication)
    }
}
