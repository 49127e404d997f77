/*
 * Shows a fixed "Trade not confirmed" message, suspending until dismissed.
 */
package com.briredor.mobile

import androidx.compose.material3.SnackbarHostState

internal suspend fun showTradeNotConfirmedSnackbar(snackbar: SnackbarHostState) {
    snackbar.showSnackbar("Trade not confirmed")
}
