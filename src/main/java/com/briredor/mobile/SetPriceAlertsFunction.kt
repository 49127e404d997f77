/*
 * Forwards a Boolean toggle value unchanged to AppViewModel.setPriceAlerts.
 */
package com.briredor.mobile

internal class SetPriceAlertsFunction(
    private val viewModel: AppViewModel,
) : (Boolean) -> Unit {
    override fun invoke(value: Boolean) {
        viewModel.setPriceAlerts(value)
    }
}
