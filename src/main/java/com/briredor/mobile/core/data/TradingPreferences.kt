/*
 * Stores trading settings and a practice-stake tally that resets each UTC day, all in one
 * Preferences DataStore. The state flow turns every stored snapshot into a TradingPreferenceState
 * and fills in defaults for missing keys. Each setter writes one key in its own edit.
 * recordPracticeStake checks the limit and updates the tally inside a single edit, so concurrent
 * calls cannot both pass the check against the same total.
 */
package com.briredor.mobile.core.data

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.doublePreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import java.time.LocalDate
import java.time.ZoneOffset
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * The delegate gives one DataStore per process for this file name, and DataStore allows only one
 * active instance per file.
 */
private val Context.tradingStore: DataStore<Preferences> by preferencesDataStore(name = "trading_preferences")

/** Trading settings and the daily practice stake total, kept in the trading DataStore. */
class TradingPreferences(private val context: Context) {
    val state: Flow<TradingPreferenceState> = context.tradingStore.data.map { preferences ->
        val today = LocalDate.now(ZoneOffset.UTC).toString()
        TradingPreferenceState(
            defaultStakeUsd = preferences[Keys.defaultStake] ?: 5.0,
            dailyMaxStakeUsd = preferences[Keys.dailyLimit] ?: 100.0,
            dailyStakeUsedUsd = if (preferences[Keys.dailyUsedDate] == today) preferences[Keys.dailyUsed] ?: 0.0 else 0.0,
            priceAlertsEnabled = preferences[Keys.alerts] ?: true,
            biometricConfirmationEnabled = preferences[Keys.biometric] ?: true,
            dynamicColorsEnabled = preferences[Keys.dynamicColors] ?: false,
            riskDisclaimerAccepted = preferences[Keys.riskAccepted] ?: false,
        )
    }

    suspend fun setDefaultStake(value: Double) {
        context.tradingStore.edit { it[Keys.defaultStake] = value }
    }

    suspend fun setDailyLimit(value: Double) {
        context.tradingStore.edit { it[Keys.dailyLimit] = value }
    }

    // Returns true only when the amount fits the day's remaining allowance, and otherwise leaves
    // the store unchanged. With limit 100.0 and 90.0 already used today, 10.0 is accepted and the
    // total becomes 100.0, while 10.01 is rejected.
    suspend fun recordPracticeStake(amountUsd: Double): Boolean {
        val today = LocalDate.now(ZoneOffset.UTC).toString()
        // The edit lambda sets this flag, and edit returns only after the change is committed, so
        // the returned value matches what was stored.
        var accepted = false
        context.tradingStore.edit { preferences ->
            // The used total only counts for the current UTC day.
            val used = if (preferences[Keys.dailyUsedDate] == today) preferences[Keys.dailyUsed] ?: 0.0 else 0.0
            val limit = preferences[Keys.dailyLimit] ?: 100.0
            // Zero, negative and NaN amounts all fail this check.
            if (amountUsd > 0.0 && amountUsd + used <= limit) {
                // The date is written together with the total, so the first stake of a new day
                // starts the tally at that amount.
                preferences[Keys.dailyUsedDate] = today
                preferences[Keys.dailyUsed] = amountUsd + used
                accepted = true
            }
        }
        return accepted
    }

    suspend fun setPriceAlerts(value: Boolean) {
        context.tradingStore.edit { it[Keys.alerts] = value }
    }

    suspend fun setBiometric(value: Boolean) {
        context.tradingStore.edit { it[Keys.biometric] = value }
    }

    suspend fun setDynamicColors(value: Boolean) {
        context.tradingStore.edit { it[Keys.dynamicColors] = value }
    }

    // No method here sets this flag back to false.
    suspend fun acceptRiskDisclaimer() {
        context.tradingStore.edit { it[Keys.riskAccepted] = true }
    }

    // These names are the stored identifiers, so renaming one drops the saved value and its
    // default applies.
    private object Keys {
        val defaultStake = doublePreferencesKey("default_stake_usd")
        val dailyLimit = doublePreferencesKey("daily_max_stake_usd")
        val dailyUsed = doublePreferencesKey("daily_stake_used_usd")
        val dailyUsedDate = stringPreferencesKey("daily_stake_used_date_utc")
        val alerts = booleanPreferencesKey("price_alerts_enabled")
        val biometric = booleanPreferencesKey("biometric_confirmation_enabled")
        val dynamicColors = booleanPreferencesKey("dynamic_colors_enabled")
        val riskAccepted = booleanPreferencesKey("risk_disclaimer_accepted")
    }
}
