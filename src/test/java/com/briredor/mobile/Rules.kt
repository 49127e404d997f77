/*
 * Gives tests typed access to the top-level market rule functions in AppViewModel.kt. Each wrapper
 * calls a function through reflection, passing its arguments in order and casting the result to
 * the expected type.
 */
package com.briredor.mobile

import com.briredor.mobile.core.domain.CryptoAsset
import com.briredor.mobile.core.domain.Timeframe
import com.briredor.mobile.core.network.LiveSpotUpdate

/** Calls the view model's file-private market rules in AppViewModel.kt by reflection. */
object Rules {
    /**
     * The class that holds AppViewModel.kt's top-level functions.
     */
    private val file = Class.forName("com.briredor.mobile.AppViewModelKt")

    /**
     * Finds the method by name alone and calls it with no receiver. If no method or more than one
     * method has that name, single throws.
     */
    private fun call(name: String, vararg args: Any): Any? =
        file.declaredMethods.single { it.name == name }.apply { isAccessible = true }.invoke(null, *args)

    fun refreshLiveMarkets(state: AppUiState, nowMillis: Long) = call("refreshLiveMarkets", state, nowMillis) as AppUiState

    fun withLiveUpdates(state: AppUiState, updates: List<LiveSpotUpdate>, nowMillis: Long) =
        call("withLiveUpdates", state, updates, nowMillis) as AppUiState

    fun estimateYesProbability(asset: CryptoAsset, spot: Double, strike: Double, secondsRemaining: Long) =
        call("estimateYesProbability", asset, spot, strike, secondsRemaining) as Double

    fun nextExpiry(timeframe: Timeframe, nowSeconds: Long) = call("nextExpiry", timeframe, nowSeconds) as Long
}
