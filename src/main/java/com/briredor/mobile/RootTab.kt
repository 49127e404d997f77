/*
 * Defines the app's four root navigation tabs, each pairing a route string with a label and a
 * filled Material icon.
 */
package com.briredor.mobile

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountBalanceWallet
import androidx.compose.material.icons.filled.History
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Settings
import androidx.compose.ui.graphics.vector.ImageVector

internal enum class RootTab(val route: String, val label: String, val icon: ImageVector) {
    /**
     * The label "Markets" differs from the route "home", so navigation goes by route.
     */
    Home("home", "Markets", Icons.Filled.Home),
    Portfolio("portfolio", "Portfolio", Icons.Filled.AccountBalanceWallet),
    Activity("activity", "Activity", Icons.Filled.History),
    Settings("settings", "Settings", Icons.Filled.Settings),
}
