/*
 * Exposes AppViewModel.acceptRiskDisclaimer as a no-argument callback.
 */
package com.briredor.mobile

internal class AcceptRiskDisclaimerAltFunction(
    private val viewModel: AppViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.acceptRiskDisclaimer()
    }
}
