package com.briredor.mobile.feature.markets

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.briredor.mobile.core.domain.LivePricePoint
import com.briredor.mobile.core.domain.Market
import com.briredor.mobile.core.domain.MarketFeedStatus
import com.briredor.mobile.core.domain.OutcomeSide
import com.briredor.mobile.core.ui.AssetBadge
import com.briredor.mobile.core.ui.CountdownPill
import com.briredor.mobile.core.ui.PolyColors
import com.briredor.mobile.core.ui.assetColor
import com.briredor.mobile.core.ui.formatPrice

/** One market: strike, countdown, live spot against the strike, chart, odds and trade buttons. */
@Composable
fun MarketDetailScreen(
    market: Market,
    spotPrice: Double?,
    priceHistory: List<LivePricePoint>,
    feedStatus: MarketFeedStatus,
    onTradeClick: (OutcomeSide) -> Unit,
    contentPadding: PaddingValues = PaddingValues(),
) {
    ScreenColumn(contentPadding) {
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(9.dp)) {
            AssetBadge(market.asset)
            Text("${market.asset.ticker} · ${market.timeframe.label.uppercase()}", color = PolyColors.textPrimary, fontSize = 18.sp, fontWeight = FontWeight.Bold)
            Spacer(Modifier.weight(1f))
            CountdownPill(market.expiryEpochSeconds, market.timeframe)
        }
        Text("Above ${formatPrice(market.asset, market.strikePrice)} at expiry", color = PolyColors.textPrimary, fontSize = 22.sp, fontWeight = FontWeight.Bold, fontFamily = FontFamily.Monospace)
        Card(shape = RoundedCornerShape(16.dp), colors = CardDefaults.cardColors(containerColor = PolyColors.surface)) {
            Column(Modifier.fillMaxWidth().padding(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                Row {
                    Text("SPOT · ${feedStatus.name}", color = PolyColors.textSecondary, fontSize = 10.sp, fontWeight = FontWeight.Bold, letterSpacing = 1.sp)
                    Spacer(Modifier.weight(1f))
                    val spotText = spotPrice?.let { spot ->
                        formatPrice(market.asset, spot) + if (spot > market.strikePrice) " · above strike" else " · at or below strike"
                    } ?: "—"
                    Text(spotText, color = PolyColors.textPrimary, fontSize = 12.sp, fontFamily = FontFamily.Monospace)
                }
                PriceChart(priceHistory, assetColor(market.asset))
            }
        }
        OddsButtons(market, onTradeClick)
        Text("Resolution: ${market.oracleName} · Volume $${"%.2f".format(market.volumeUsd)}", color = PolyColors.textSecondary, fontSize = 11.sp)
    }
}
