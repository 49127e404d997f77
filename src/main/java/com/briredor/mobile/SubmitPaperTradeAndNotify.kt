/*
 * Places a paper trade through the view model, then reports the result in a snackbar, running
 * onPlaced only when the trade is accepted.
 */
package com.briredor.mobile

import androidx.compose.material3.SnackbarHostState

import com.briredor.mobile.core.domain.Market
import com.briredor.mobile.core.domain.OutcomeSide

internal suspend fun submitPaperTradeAndNotify(
    viewModel: AppViewModel,
    market: Market,
    outcome: OutcomeSide,
    stake: Double,
    onPlaced: () -> Unit,
    snackbar: SnackbarHostState,
) {
    val placed = viewModel.placePaperTrade(market, outcome, stake)
    // A false result is reported as the daily stake limit, and onPlaced is skipped.
    if (!placed) {
        snackbar.showSnackbar("Daily practice stake limit reached")
        return
    }
    // onPlaced runs first because showSnackbar suspends until it is dismissed.
    onPlaced()
    snackbar.showSnackbar("Paper trade added to Portfolio")
}
