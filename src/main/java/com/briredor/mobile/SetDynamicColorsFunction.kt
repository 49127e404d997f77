/*
 * Forwards a Boolean toggle value unchanged to AppViewModel.setDynamicColors.
 */
package com.briredor.mobile

internal class SetDynamicColorsFunction(
    private val viewModel: AppViewModel,
) : (Boolean) -> Unit {
    override fun invoke(value: Boolean) {
        viewModel.setDynamicColors(value)
    }
}
