/*
 * Summarizes settled practice positions: it counts wins and losses, works out integer hit rates,
 * and draws them in a scrolling column. The column holds a header, three stat cards, one card for
 * each CryptoAsset and each Timeframe entry, and then one row per entry. ActivityScreen derives
 * every figure from the entries list on each composition and holds no state of its own. StatCard
 * and ActivityRow are private helpers that only draw what ActivityScreen passes them.
 */
package com.briredor.mobile.feature.activity

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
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
import com.briredor.mobile.core.domain.CryptoAsset
import com.briredor.mobile.core.domain.Timeframe
import com.briredor.mobile.core.ui.AssetBadge
import com.briredor.mobile.core.ui.PolyColors
import com.briredor.mobile.core.ui.assetColor

/** W/L/hit-rate summary + per-asset / per-timeframe breakdowns + recent
 * settlements for settled practice positions. */
@Composable
fun ActivityScreen(
    entries: List<ActivityEntry>,
    contentPadding: PaddingValues = PaddingValues(),
) {
    // Every figure on this screen depends on the won flag, so any entry that is not won counts as
    // a loss.
    val wins = entries.count { it.won }
    val losses = entries.size - wins
    // Integer division truncates the rate, so 2 wins out of 3 gives 200 / 3 = 66, not 67. An empty
    // list returns 0 instead of dividing by zero.
    val hitRate = if (entries.isEmpty()) 0 else (wins * 100 / entries.size)

    // The outer column fills the screen and scrolls. The inner column is capped at 760dp and
    // centred, so wide screens show a centred strip instead of stretched cards.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(PolyColors.background)
            .verticalScroll(rememberScrollState()),
    ) {
        // Only the top and bottom of the caller's contentPadding are added to the fixed insets.
        // Its horizontal values are not used, and start and end stay at 20dp.
        Column(
            modifier = Modifier
                .widthIn(max = 760.dp)
                .fillMaxWidth()
                .align(Alignment.CenterHorizontally)
                .padding(
                    start = 20.dp,
                    top = contentPadding.calculateTopPadding() + 18.dp,
                    end = 20.dp,
                    bottom = contentPadding.calculateBottomPadding() + 20.dp,
                ),
            verticalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                Text("SETTLED MARKETS", color = PolyColors.textSecondary, fontSize = 10.sp, fontWeight = FontWeight.Bold, letterSpacing = 1.4.sp)
                Text("Activity", color = PolyColors.textPrimary, fontSize = 29.sp, fontWeight = FontWeight.Bold)
            }

            // Aggregate stats.
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(9.dp), verticalAlignment = Alignment.Top) {
                // The "%02d" format pads to at least two digits, so 5 becomes "05". Counts of 100
                // or more print all their digits.
                StatCard(label = "WINS", value = "%02d".format(wins), color = PolyColors.green, modifier = Modifier.weight(1f))
                StatCard(label = "LOSSES", value = "%02d".format(losses), color = PolyColors.red, modifier = Modifier.weight(1f))
                // Weight 1f on each of the three cards splits the row width equally, less the two
                // 9dp gaps.
                StatCard(label = "HIT RATE", value = "$hitRate%", color = PolyColors.cyan, modifier = Modifier.weight(1f))
            }

            Text("PERFORMANCE BY ASSET", color = PolyColors.textSecondary, fontSize = 10.sp, fontWeight = FontWeight.Bold, letterSpacing = 1.sp)
            // The loop runs over every enum entry, not only the assets present in entries. An
            // asset with no entries still gets a card that reads "0 / 0 W" and "0%".
            CryptoAsset.entries.forEach { asset ->
                val related = entries.filter { it.asset == asset }
                val assetWins = related.count { it.won }
                Card(shape = RoundedCornerShape(14.dp), colors = CardDefaults.cardColors(containerColor = PolyColors.surface)) {
                    Row(modifier = Modifier.fillMaxWidth().padding(13.dp), verticalAlignment = Alignment.CenterVertically) {
                        AssetBadge(asset)
                        Text(asset.ticker, modifier = Modifier.padding(start = 9.dp), color = PolyColors.textPrimary, fontSize = 12.sp, fontWeight = FontWeight.Bold)
                        Spacer(Modifier.weight(1f))
                        Text("$assetWins / ${related.size} W", color = PolyColors.textSecondary, fontSize = 10.sp, fontFamily = FontFamily.Monospace)
                        // This uses the same truncating, zero-guarded formula as hitRate, coloured
                        // by assetColor. For example, 1 win of 3 shows 33%.
                        Text((if (related.isEmpty()) 0 else assetWins * 100 / related.size).toString() + "%", modifier = Modifier.padding(start = 13.dp), color = assetColor(asset), fontSize = 13.sp, fontWeight = FontWeight.Bold)
                    }
                }
            }

            Text("PERFORMANCE BY TIMEFRAME", color = PolyColors.textSecondary, fontSize = 10.sp, fontWeight = FontWeight.Bold, letterSpacing = 1.sp)
            // This mirrors the asset breakdown: every Timeframe entry gets a card, and timeframes
            // with no entries show 0 / 0 W and 0%.
            Timeframe.entries.forEach { timeframe ->
                val related = entries.filter { it.timeframe == timeframe }
                val timeframeWins = related.count { it.won }
                // The rate is truncated here too, so 3 of 4 gives 75 and 1 of 6 gives 16.
                val rate = if (related.isEmpty()) 0 else timeframeWins * 100 / related.size
                Card(shape = RoundedCornerShape(14.dp), colors = CardDefaults.cardColors(containerColor = PolyColors.surface)) {
                    Row(modifier = Modifier.fillMaxWidth().padding(13.dp), verticalAlignment = Alignment.CenterVertically) {
                        Text(timeframe.label.uppercase(), color = PolyColors.cyan, fontSize = 11.sp, fontWeight = FontWeight.Bold, fontFamily = FontFamily.Monospace)
                        Spacer(Modifier.weight(1f))
                        Text("$timeframeWins / ${related.size} W", color = PolyColors.textSecondary, fontSize = 10.sp, fontFamily = FontFamily.Monospace)
                        Text("$rate%", modifier = Modifier.padding(start = 14.dp), color = PolyColors.textPrimary, fontSize = 13.sp, fontWeight = FontWeight.Bold)
                    }
                }
            }

            Row(verticalAlignment = Alignment.CenterVertically) {
                Text("RECENT SETTLEMENTS", color = PolyColors.textPrimary, fontSize = 11.sp, fontWeight = FontWeight.Bold, letterSpacing = 0.8.sp)
                Spacer(Modifier.weight(1f))
                Text("PRACTICE ONLY", color = PolyColors.amber, fontSize = 9.sp, fontWeight = FontWeight.Bold)
            }
            // With no entries, a single card is drawn with an empty full-width box inside it and
            // no text.
            if (entries.isEmpty()) {
                Card(shape = RoundedCornerShape(14.dp), colors = CardDefaults.cardColors(containerColor = PolyColors.surface)) { Box(Modifier.fillMaxWidth()) }
            } else {
                // Rows appear in the same order as the list, with no sorting or limit here, so the
                // caller's ordering decides what counts as recent.
                entries.forEach { ActivityRow(it) }
            }

            Text("Practice positions use local model odds and Kraken spot updates. No real orders or payouts.", color = PolyColors.textSecondary, fontSize = 11.sp)
        }
    }
}

/**
 * The caller supplies the modifier, which carries the weight that sizes this card inside the stat
 * row. The label and value are drawn as given, without any formatting here.
 */
@Composable
private fun StatCard(label: String, value: String, color: Color, modifier: Modifier) {
    Card(modifier = modifier, shape = RoundedCornerShape(14.dp), colors = CardDefaults.cardColors(containerColor = PolyColors.surface)) {
        Column(modifier = Modifier.fillMaxWidth().padding(13.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            Text(label, color = PolyColors.textSecondary, fontSize = 8.sp, fontWeight = FontWeight.Bold, letterSpacing = 0.7.sp)
            Text(value, color = color, fontSize = 20.sp, fontWeight = FontWeight.Bold, fontFamily = FontFamily.Monospace)
        }
    }
}

@Composable
private fun ActivityRow(entry: ActivityEntry) {
    // The win or loss state chooses one colour, which is used for both the WIN/LOSS label and the
    // profit-and-loss text.
    val wonColor = if (entry.won) PolyColors.green else PolyColors.red
    Card(shape = RoundedCornerShape(14.dp), colors = CardDefaults.cardColors(containerColor = PolyColors.surface)) {
        Row(modifier = Modifier.fillMaxWidth().padding(13.dp), verticalAlignment = Alignment.CenterVertically) {
            AssetBadge(entry.asset)
            Column(modifier = Modifier.padding(start = 10.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                // The side is shown by its enum name, so the text matches the constant exactly as
                // it is declared.
                Text("${entry.asset.ticker} ${entry.side.name} · ${entry.timeframe.label}", color = PolyColors.textPrimary, fontSize = 11.sp, fontWeight = FontWeight.Bold)
                // The stake is formatted with no decimals and rounded, so 12.6 becomes "$13".
                Text("${entry.strike} · $${"%.0f".format(entry.stakeUsd)} · ${entry.settledLabel}", color = PolyColors.textSecondary, fontSize = 9.sp, fontFamily = FontFamily.Monospace)
            }
            Spacer(Modifier.weight(1f))
            Column(horizontalAlignment = Alignment.End, verticalArrangement = Arrangement.spacedBy(3.dp)) {
                Text(if (entry.won) "WIN" else "LOSS", color = wonColor, fontSize = 9.sp, fontWeight = FontWeight.Black, letterSpacing = 0.7.sp)
                // A zero or positive pnl gets an explicit "+" prefix, so 2 shows as "+$2.00". A
                // negative value keeps the minus sign from the format, after the dollar sign, so
                // -3.5 shows as "$-3.50".
                Text("${if (entry.pnlUsd >= 0) "+" else ""}$${"%.2f".format(entry.pnlUsd)}", color = wonColor, fontSize = 11.sp, fontWeight = FontWeight.Bold, fontFamily = FontFamily.Monospace)
            }
        }
    }
}
