/*
 * Renders a practice-account portfolio in Compose: a title, a summary card with total current
 * value and open P&L, then the positions grouped by asset, each shown as a card. PortfolioScreen
 * derives every total from the list it is given on each recomposition and keeps no state besides
 * its scroll position. PositionRow computes a single position's P&L the same way, as current value
 * minus stake. Metric is a small label-over-value column used by PositionRow for its three
 * figures.
 */
package com.briredor.mobile.feature.portfolio

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.briredor.mobile.core.domain.OutcomeSide
import com.briredor.mobile.core.domain.Position
import com.briredor.mobile.core.ui.AssetBadge
import com.briredor.mobile.core.ui.CountdownPill
import com.briredor.mobile.core.ui.PolyColors
import com.briredor.mobile.core.ui.formatPrice

@Composable
fun PortfolioScreen(positions: List<Position>, contentPadding: PaddingValues = PaddingValues()) {
    // Open P&L is the sum of currentValueUsd minus stakeUsd across all positions. For example, a
    // stake of 10 now worth 12.5 plus a stake of 20 now worth 18 gives 2.5 + (-2) = 0.5. An empty
    // list sums to 0.
    val pnl = positions.sumOf { it.currentValueUsd - it.stakeUsd }
    // The outer column fills the screen and scrolls. The inner column caps its width at 760dp and
    // centers itself, so wide screens show a centered strip rather than stretched cards.
    Column(
        Modifier
            .fillMaxSize()
            .background(PolyColors.background)
            .verticalScroll(rememberScrollState())
    ) {
    Column(
        Modifier
            .widthIn(max = 760.dp)
            .fillMaxWidth()
            .align(Alignment.CenterHorizontally)
            .padding(
                start = 20.dp,
                top = contentPadding.calculateTopPadding() + 18.dp,
                end = 20.dp,
                bottom = contentPadding.calculateBottomPadding() + 20.dp,
            ),
        verticalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
            Text("YOUR POSITIONS", color = PolyColors.textSecondary, fontSize = 10.sp, fontWeight = FontWeight.Bold, letterSpacing = 1.4.sp)
            Text("Portfolio", color = PolyColors.textPrimary, fontSize = 29.sp, fontWeight = FontWeight.Bold)
        }
        Card(shape = RoundedCornerShape(18.dp), colors = CardDefaults.cardColors(containerColor = PolyColors.surface)) {
            Row(
                Modifier
                    .fillMaxWidth()
                    .padding(18.dp),
                horizontalArrangement = Arrangement.SpaceBetween
            ) {
                Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                    Text("TOTAL VALUE", color = PolyColors.textSecondary, fontSize = 9.sp, fontWeight = FontWeight.Bold, letterSpacing = 1.sp)
                    // Kotlin's String.format uses the default locale, so the decimal separator
                    // follows the device settings.
                    Text("$${"%.2f".format(positions.sumOf { it.currentValueUsd })}", color = PolyColors.textPrimary, fontSize = 24.sp, fontWeight = FontWeight.Bold, fontFamily = FontFamily.Monospace)
                }
                Column(horizontalAlignment = Alignment.End, verticalArrangement = Arrangement.spacedBy(4.dp)) {
                    Text("OPEN P&L", color = PolyColors.textSecondary, fontSize = 9.sp, fontWeight = FontWeight.Bold, letterSpacing = 1.sp)
                    Text(
                        "${if (pnl >= 0) "+" else ""}$${"%.2f".format(pnl)}",
                        color = if (pnl >= 0) PolyColors.green else PolyColors.red,
                        fontSize = 18.sp, fontWeight = FontWeight.Bold, fontFamily = FontFamily.Monospace
                    )
                }
            }
        }
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text("OPEN POSITIONS", color = PolyColors.textPrimary, fontSize = 11.sp, fontWeight = FontWeight.Bold, letterSpacing = 0.8.sp)
            Spacer(Modifier.weight(1f))
            // This count uses the whole list, so it reads "0 ACTIVE" when the empty-state card
            // below is shown.
            Text("${positions.size} ACTIVE", color = PolyColors.cyan, fontSize = 10.sp, fontWeight = FontWeight.Bold, fontFamily = FontFamily.Monospace)
        }
        if (positions.isEmpty()) {
            Card(shape = RoundedCornerShape(16.dp), colors = CardDefaults.cardColors(containerColor = PolyColors.surface)) {
                Column(Modifier.padding(28.dp), horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.spacedBy(7.dp)) {
                    Text("No open positions", color = PolyColors.textPrimary, fontSize = 16.sp, fontWeight = FontWeight.Bold)
                    Text("Your practice trades will appear here with live simulated P&L.", color = PolyColors.textSecondary, fontSize = 12.sp)
                }
            }
        } else {
            // groupBy keeps the groups in the order each asset first appears in the list, and
            // keeps list order within each group. Two positions share a group only when their
            // market.asset values are equal.
            positions.groupBy { it.market.asset }.forEach { (asset, rows) ->
                Column(verticalArrangement = Arrangement.spacedBy(9.dp)) {
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                        AssetBadge(asset, modifier = Modifier.padding(start = 1.dp))
                        Text(asset.ticker, color = PolyColors.textPrimary, fontSize = 12.sp, fontWeight = FontWeight.Bold)
                        // Pluralises the count: 1 gives "1 position", and 0 or 2 and above give
                        // "positions".
                        Text("${rows.size} position${if (rows.size == 1) "" else "s"}", color = PolyColors.textSecondary, fontSize = 10.sp)
                    }
                    rows.forEach { PositionRow(it) }
                }
            }
        }
        Text("PRACTICE ACCOUNT · Values are simulated and are not redeemable.", color = PolyColors.amber, fontSize = 10.sp)
    }
    }
}

@Composable
fun PositionRow(position: Position) {
    // This uses the same per-position term that PortfolioScreen sums, so the row figures add up to
    // the header's open P&L.
    val pnl = position.currentValueUsd - position.stakeUsd
    // Only YES is drawn green; any other side is drawn red.
    val sideColor = if (position.side == OutcomeSide.YES) PolyColors.green else PolyColors.red
    Card(shape = RoundedCornerShape(15.dp), colors = CardDefaults.cardColors(containerColor = PolyColors.surface)) {
        Column(Modifier.fillMaxWidth().padding(14.dp), verticalArrangement = Arrangement.spacedBy(11.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // Shows the enum constant's name exactly as declared, with no mapping to display
                // text.
                Text(position.side.name, color = sideColor, fontSize = 12.sp, fontWeight = FontWeight.Black)
                // The leading spaces separate this text from the side label, because the Row has
                // no spacing. The strike price is formatted per asset by formatPrice.
                Text(
                    "  ${position.market.timeframe.label.uppercase()} · > ${formatPrice(position.market.asset, position.market.strikePrice)}",
                    color = PolyColors.textSecondary, fontSize = 10.sp, fontFamily = FontFamily.Monospace,
                )
                // The weighted spacer takes the leftover width, which pushes the countdown pill to
                // the right edge.
                Spacer(Modifier.weight(1f))
                CountdownPill(position.market.expiryEpochSeconds, position.market.timeframe)
            }
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Top) {
                Metric("STAKE", "$${"%.2f".format(position.stakeUsd)}")
                Metric("VALUE", "$${"%.2f".format(position.currentValueUsd)}")
                Metric("P&L", "${if (pnl >= 0) "+" else ""}$${"%.2f".format(pnl)}", if (pnl >= 0) PolyColors.green else PolyColors.red)
            }
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
                Text("PRACTICE · MARKED TO MODEL", color = PolyColors.cyan, fontSize = 8.sp, fontWeight = FontWeight.Bold, letterSpacing = 0.5.sp)
                // toInt truncates toward zero, so 12.9 shares shows as "12 shares".
                Text("${position.shares.toInt()} shares", color = PolyColors.textSecondary, fontSize = 9.sp, fontFamily = FontFamily.Monospace)
            }
        }
    }
}

/**
 * Stacks a small secondary-colored label over a monospace value. The value color defaults to
 * primary text, and PositionRow passes green or red only for P&L.
 */
@Composable
private fun Metric(label: String, value: String, color: Color = PolyColors.textPrimary) {
    Column(verticalArrangement = Arrangement.spacedBy(3.dp)) {
        Text(label, color = PolyColors.textSecondary, fontSize = 8.sp, fontWeight = FontWeight.Bold, letterSpacing = 0.7.sp)
        Text(value, color = color, fontSize = 12.sp, fontWeight = FontWeight.Bold, fontFamily = FontFamily.Monospace)
    }
}
