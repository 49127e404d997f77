/*
 * Shows a fixed biometric-unavailable message, suspending until the snackbar is dismissed.
 */
package com.briredor.mobile

import androidx.compose.material3.SnackbarHostState

internal suspend fun showBiometricUnavailableSnackbar(snackbar: SnackbarHostState) {
    snackbar.showSnackbar("Biometric unlock is unavailable on this device")
}
