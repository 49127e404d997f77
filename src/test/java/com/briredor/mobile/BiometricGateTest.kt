package com.briredor.mobile

import android.hardware.biometrics.BiometricManager
import android.hardware.biometrics.BiometricManager.Authenticators.BIOMETRIC_STRONG
import android.hardware.biometrics.BiometricPrompt
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBiometricManager
import org.robolectric.shadows.ShadowBiometricPrompt

class BiometricGateTest : FeedTest() {
    @Test
    fun stakesOfTwentyFiveOrMoreNeedAStrongBiometricFirst() {
        val app = AppHarness(feed.url)
        app.prices(feed, "BTC/USD 64123.4")
        val state = { app.viewModel.uiState.value }
        app.viewModel.acceptRiskDisclaimer()
        app.waitUntil(what = "disclaimer accepted") { state().preferences.riskDisclaimerAccepted && state().preferences.biometricConfirmationEnabled }
        app.click("YES ")
        app.click("$25.0")

        val biometrics = Shadow.extract<ShadowBiometricManager>(app.activity.getSystemService(BiometricManager::class.java))
        biometrics.setCanAuthenticate(false)
        app.click("Confirm paper YES · $25.00")
        app.waitUntil(what = "unavailable") { app.shows("Biometric unlock is unavailable on this device") }
        assertTrue(state().positions.isEmpty())

        biometrics.setCanAuthenticate(true)
        biometrics.setAuthenticatorType(BIOMETRIC_STRONG)
        app.click("Confirm paper YES · $25.00")
        assertNotNull(ShadowBiometricPrompt.getCurrentPrompt())
        ShadowBiometricPrompt.authenticateCurrentSessionWithError(BiometricPrompt.BIOMETRIC_ERROR_USER_CANCELED, "Cancel")
        app.waitUntil(what = "not confirmed") { app.shows("Trade not confirmed") }
        assertTrue(state().positions.isEmpty())

        app.click("Confirm paper YES · $25.00")
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully()
        app.waitUntil(what = "placed") { state().positions.isNotEmpty() }
        assertEquals(25.0, state().positions.single().stakeUsd, 0.0)
    }
}
