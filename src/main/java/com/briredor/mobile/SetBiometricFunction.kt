/*
 * Forwards a Boolean toggle value unchanged to AppViewModel.setBiometric.
 */
package com.briredor.mobile

internal class SetBiometricFunction(
    private val viewModel: AppViewModel,
) : (Boolean) -> Unit {
    override fun invoke(value: Boolean) {
        viewModel.setBiometric(value)
    }
}
