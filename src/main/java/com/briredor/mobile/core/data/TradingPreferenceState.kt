/*
 * Trading settings as one immutable value; the defaults match the fallbacks TradingPreferences
 * uses when a key has never been written.
 */
package com.briredor.mobile.core.data

data class TradingPreferenceState(
    val defaultStakeUsd: Double = 5.0,
    val dailyMaxStakeUsd: Double = 100.0,
    val dailyStakeUsedUsd: Double = 0.0,
    val priceAlertsEnabled: Boolean = true,
    val biometricConfirmationEnabled: Boolean = true,
    val dynamicColorsEnabled: Boolean = false,
    val riskDisclaimerAccepted: Boolean = false,
)
