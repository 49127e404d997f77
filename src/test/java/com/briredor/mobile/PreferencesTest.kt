/*
 * Checks the settings that TradingPreferences keeps in DataStore and the daily practice stake
 * limit. The first test changes every setting through the Settings screen and then reads the
 * stored values through a fresh TradingPreferences. It then recreates the activity and checks that
 * the screen shows them again. The second test consumes the limit through placePaperTrade,
 * submitPaperTradeAndNotify and recordPracticeStake. It then moves the stored UTC day back by one
 * through the underlying store to show that the used amount resets.
 */
package com.briredor.mobile

import android.content.Context
import androidx.compose.material3.SnackbarHostState
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.state.ToggleableState
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import com.briredor.mobile.core.data.TradingPreferences
import com.briredor.mobile.core.domain.OutcomeSide
import java.time.LocalDate
import java.time.ZoneOffset
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class PreferencesTest : FeedTest() {
    @Test
    fun settingsAreKeptInDataStoreAndShownAgainAfterRecreation() {
        val app = AppHarness(feed.url)
        app.click("Settings")
        // Reads the state of every toggleable node in screen order each time it is called.
        val switches = { app.nodes().mapNotNull { it.config.getOrNull(SemanticsProperties.ToggleableState) } }
        // By default the first two switches are on and the third is off. Matched against the
        // stored fields below, they are price alerts, biometric confirmation and dynamic colours.
        assertEquals(listOf(ToggleableState.On, ToggleableState.On, ToggleableState.Off), switches())
        // Taps the $10.0 stake preset.
        app.click("$10.0")
        // Sets the first slider to 250, which becomes the daily limit.
        app.nodes().first { SemanticsActions.SetProgress in it.config }.config[SemanticsActions.SetProgress].action!!.invoke(250f)
        // Taps each switch once, flipping all three.
        app.nodes().filter { SemanticsProperties.ToggleableState in it.config }.forEach { it.config[SemanticsActions.OnClick].action!!.invoke() }
        // A fresh TradingPreferences reads what was actually written, not the view model's copy.
        val stored = { runBlocking { TradingPreferences(app.activity.applicationContext).state.first() } }
        // The write is asynchronous, so the test waits for the dynamic-colours flag, which was the
        // last value changed.
        app.waitUntil(what = "stored") { stored().dynamicColorsEnabled }
        with(stored()) {
            assertEquals(listOf(10.0, 250.0), listOf(defaultStakeUsd, dailyMaxStakeUsd))
            assertEquals(listOf(false, false, true), listOf(priceAlertsEnabled, biometricConfirmationEnabled, dynamicColorsEnabled))
        }

        // After recreation the screen must read its values back from the store.
        app.controller.recreate()
        app.idle()
        app.waitUntil(what = "settings again") { app.shows("limit $250 USD / UTC day") }
        assertEquals(listOf(ToggleableState.Off, ToggleableState.Off, ToggleableState.On), switches())
    }

    @Test
    fun aStakeOverTheDailyLimitIsRefusedUntilTheNextUtcDay() {
        val app = AppHarness(feed.url)
        app.prices(feed, "BTC/USD 64123.4")
        val vm = app.viewModel
        val market = vm.uiState.value.markets.first()
        val preferences = TradingPreferences(app.activity.applicationContext)
        runBlocking {
            preferences.setDailyLimit(30.0)
            // Zero and negative stakes are refused without using any of the limit.
            assertFalse(preferences.recordPracticeStake(0.0))
            assertFalse(preferences.recordPracticeStake(-5.0))
            // Uses 25 of the 30 allowed.
            assertTrue(vm.placePaperTrade(market, OutcomeSide.YES, 25.0))
        }
        val snackbar = SnackbarHostState()
        var placed = false
        // Launched on the main dispatcher, where the snackbar is shown. A stake of 10 is more than
        // the remaining 5, so the trade is refused.
        CoroutineScope(Dispatchers.Main).launch { submitPaperTradeAndNotify(vm, market, OutcomeSide.NO, 10.0, { placed = true }, snackbar) }
        app.waitUntil(what = "refusal") { snackbar.currentSnackbarData?.visuals?.message == "Daily practice stake limit reached" }
        assertFalse(placed)
        assertEquals(1, vm.uiState.value.positions.size)
        runBlocking {
            // 25 + 5 reaches 30 exactly, which is still allowed, after which even 0.01 is refused.
            assertTrue("exactly the remaining amount", preferences.recordPracticeStake(5.0))
            assertFalse(preferences.recordPracticeStake(0.01))
            tradingStore(app.activity.applicationContext).edit {
                // Moving the stored day back by one makes the next read treat the used amount as
                // belonging to a past day.
                it[stringPreferencesKey("daily_stake_used_date_utc")] = LocalDate.now(ZoneOffset.UTC).minusDays(1).toString()
            }
            assertEquals(0.0, preferences.state.first().dailyStakeUsedUsd, 0.0)
            // With the used amount reset, the full 30 is accepted again.
            assertTrue(preferences.recordPracticeStake(30.0))
        }
    }

    /**
     * Reaches the file-level tradingStore accessor in TradingPreferences.kt by reflection, passing
     * the context as its only argument, so the test can edit the raw keys.
     */
    @Suppress("UNCHECKED_CAST")
    private fun tradingStore(context: Context) =
        Class.forName("com.briredor.mobile.core.data.TradingPreferencesKt").getDeclaredMethod("getTradingStore", Context::class.java)
            .apply { isAccessible = true }.invoke(null, context) as DataStore<Preferences>
}
