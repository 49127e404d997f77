package com.briredor.mobile.feature.settings

/** What SettingsScreen shows: the stored trading preferences and today's used practice stake. */
data class SettingsUiState(
    val defaultStakeUsd: Double,
    val dailyLimitUsd: Double,
    val dailyUsedUsd: Double,
    val priceAlertsEnabled: Boolean,
    val biometricEnabled: Boolean,
    val dynamicColorsEnabled: Boolean,
)
