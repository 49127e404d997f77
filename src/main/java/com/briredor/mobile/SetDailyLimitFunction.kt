/*
 * Exposes AppViewModel.setDailyLimit as a (Double) -> Unit, passing values unchanged.
 */
package com.briredor.mobile

internal class SetDailyLimitFunction(
    private val viewModel: AppViewModel,
) : (Double) -> Unit {
    override fun invoke(value: Double) {
        viewModel.setDailyLimit(value)
    }
}
