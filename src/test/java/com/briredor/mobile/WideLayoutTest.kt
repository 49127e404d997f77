package com.briredor.mobile

import com.briredor.mobile.MarketsFlowTest.Companion.tabNodes
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Its own class, so its own JVM: other window sizes earlier in the same sandbox stall Compose's frames. */
@RunWith(RobolectricTestRunner::class)
class WideLayoutTest {
    @Test
    @Config(qualifiers = "w800dp-h600dp")
    fun wideWindowsUseTheNavigationRail() {
        val app = AppHarness()
        val tabs = tabNodes(app)
        assertEquals(1, tabs.map { it.boundsInRoot.left }.distinct().size)
        assertTrue(tabs.zipWithNext().all { (a, b) -> a.boundsInRoot.top < b.boundsInRoot.top })
    }
}
