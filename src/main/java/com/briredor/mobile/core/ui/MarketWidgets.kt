package com.briredor.mobile.core.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.briredor.mobile.core.domain.CryptoAsset
import com.briredor.mobile.core.domain.MarketFeedStatus
import com.briredor.mobile.core.domain.Timeframe
import java.util.Locale
import kotlinx.coroutines.delay

fun assetColor(asset: CryptoAsset): Color = when (asset) {
    CryptoAsset.BTC -> PolyColors.btc
    CryptoAsset.ETH -> PolyColors.eth
    CryptoAsset.XRP -> PolyColors.xrp
    CryptoAsset.SOL -> PolyColors.sol
}

/**
 * A dollar price with grouped thousands and the decimals of the asset's strike tick: BTC 1, ETH
 * 0.1, SOL 0.01, XRP 0.0001. For example BTC 64123.4 gives "$64,123".
 */
fun formatPrice(asset: CryptoAsset, price: Double): String {
    val decimals = when (asset) {
        CryptoAsset.BTC -> 0
        CryptoAsset.ETH -> 1
        CryptoAsset.SOL -> 2
        CryptoAsset.XRP -> 4
    }
    return "$" + String.format(Locale.US, "%,.${decimals}f", price)
}

/** A solid disc in the asset's colour with the ticker's first letter. */
@Composable
fun AssetBadge(asset: CryptoAsset, modifier: Modifier = Modifier) {
    Box(modifier.size(22.dp).background(assetColor(asset), CircleShape), contentAlignment = Alignment.Center) {
        Text(asset.ticker.take(1), color = PolyColors.background, fontSize = 11.sp, fontWeight = FontWeight.Black)
    }
}

/** Epoch seconds of the wall clock, read again every second while the caller is shown. */
@Composable
private fun tickingEpochSeconds(): Long {
    var now by remember { mutableLongStateOf(System.currentTimeMillis() / 1000L) }
    LaunchedEffect(Unit) {
        while (true) {
            delay(1_000L)
            now = System.currentTimeMillis() / 1000L
        }
    }
    return now
}

/** The timeframe and the time left to expiry, for example "5M · 03:12" or "24H · 5h 07m". */
@Composable
fun CountdownPill(expiryEpochSeconds: Long, timeframe: Timeframe) {
    val left = (expiryEpochSeconds - tickingEpochSeconds()).coerceAtLeast(0L)
    val text = when {
        left == 0L -> "EXPIRED"
        left >= 3_600L -> "%dh %02dm".format(left / 3_600L, left % 3_600L / 60L)
        else -> "%02d:%02d".format(left / 60L, left % 60L)
    }
    Text(
        "${timeframe.label.uppercase()} · $text",
        modifier = Modifier
            .background(PolyColors.surfaceRaised, RoundedCornerShape(50))
            .padding(horizontal = 9.dp, vertical = 4.dp),
        color = if (left < 60L) PolyColors.amber else PolyColors.cyan,
        fontSize = 10.sp,
        fontWeight = FontWeight.Bold,
        fontFamily = FontFamily.Monospace,
    )
}

/** The feed status in its colour and, once an update has come, how long ago that was. */
@Composable
fun LiveFeedBadge(status: MarketFeedStatus, lastUpdateEpochMillis: Long) {
    val color = when (status) {
        MarketFeedStatus.LIVE -> PolyColors.green
        MarketFeedStatus.CONNECTING -> PolyColors.cyan
        MarketFeedStatus.RECONNECTING -> PolyColors.amber
        MarketFeedStatus.OFFLINE -> PolyColors.red
    }
    val age = (tickingEpochSeconds() - lastUpdateEpochMillis / 1000L).coerceAtLeast(0L)
    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(5.dp)) {
        Box(Modifier.size(7.dp).background(color, CircleShape))
        Text(status.name, color = color, fontSize = 10.sp, fontWeight = FontWeight.Black, letterSpacing = 0.8.sp)
        if (lastUpdateEpochMillis > 0L) {
            Text("${age}s ago", color = PolyColors.textSecondary, fontSize = 9.sp, fontFamily = FontFamily.Monospace)
        }
    }
}

/** Each asset that has a price, with its 24h change: green up, red down. */
@Composable
fun SpotTicker(prices: Map<CryptoAsset, Double>, changes24h: Map<CryptoAsset, Double>, modifier: Modifier = Modifier) {
    Row(modifier.horizontalScroll(rememberScrollState()), horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.CenterVertically) {
        CryptoAsset.entries.forEach { asset ->
            val price = prices[asset] ?: return@forEach
            Text("${asset.ticker} ${formatPrice(asset, price)}", color = PolyColors.textPrimary, fontSize = 10.sp, fontFamily = FontFamily.Monospace)
            changes24h[asset]?.let { change ->
                Text("%+.2f%%".format(Locale.US, change), color = if (change >= 0) PolyColors.green else PolyColors.red, fontSize = 9.sp, fontFamily = FontFamily.Monospace)
            }
        }
    }
}
