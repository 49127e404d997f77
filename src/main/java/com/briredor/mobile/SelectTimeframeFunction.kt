package com.briredor.mobile

import com.briredor.mobile.core.domain.Timeframe

/**
 * Wraps AppViewModel.selectTimeframe as a (Timeframe) -> Unit so it can be passed as a callback.
 */
internal class SelectTimeframeFunction(
    private val viewModel: AppViewModel,
) : (Timeframe) -> Unit {
    override fun invoke(timeframe: Timeframe) {
        viewModel.selectTimeframe(timeframe)
    }
}
