package com.briredor.mobile

import com.briredor.mobile.core.domain.CryptoAsset

/**
 * Wraps AppViewModel.selectAsset as a (CryptoAsset) -> Unit so it can be passed as a callback.
 */
internal class SelectAssetFunction(
    private val viewModel: AppViewModel,
) : (CryptoAsset) -> Unit {
    override fun invoke(asset: CryptoAsset) {
        viewModel.selectAsset(asset)
    }
}
