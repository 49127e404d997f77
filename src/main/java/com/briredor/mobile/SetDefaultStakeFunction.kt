/*
 * Exposes AppViewModel.setDefaultStake as a (Double) -> Unit, passing values unchanged.
 */
package com.briredor.mobile

internal class SetDefaultStakeFunction(
    private val viewModel: AppViewModel,
) : (Double) -> Unit {
    override fun invoke(value: Double) {
        viewModel.setDefaultStake(value)
    }
}
