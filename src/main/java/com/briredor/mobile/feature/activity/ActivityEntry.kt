package com.briredor.mobile.feature.activity

import com.briredor.mobile.core.domain.CryptoAsset
import com.briredor.mobile.core.domain.OutcomeSide
import com.briredor.mobile.core.domain.Timeframe

/** Single settled trade shown in the activity list. */
data class ActivityEntry(
    val asset: CryptoAsset,
    val timeframe: Timeframe,
    val side: OutcomeSide,
    val strike: String,
    val stakeUsd: Double,
    val won: Boolean,
    val pnlUsd: Double,
    val settledLabel: String
)
