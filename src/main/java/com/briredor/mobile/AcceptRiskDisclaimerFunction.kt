/*
 * Wraps AppViewModel.acceptRiskDisclaimer as a no-argument () -> Unit callback.
 */
package com.briredor.mobile

internal class AcceptRiskDisclaimerFunction(
    private val viewModel: AppViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.acceptRiskDisclaimer()
    }
}
