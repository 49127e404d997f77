/*
 * Renders a paper-trade ticket in Compose where the user picks YES or NO, enters a stake and sees
 * model-derived figures before confirming. TradeScreen keeps the chosen side, the raw stake text
 * and the dialog flag as remembered state, and recomputes price, payout, remaining allowance and
 * submit eligibility from them on every recomposition. Tapping confirm reports side and stake to
 * onPaperTradeConfirmed only when riskDisclaimerAccepted is true; otherwise it opens a dialog
 * whose accept button calls onAcceptRiskDisclaimer, and the user then has to tap confirm again.
 * SideChoice and TicketRow are private layout helpers for the outcome cards and the label/value
 * rows.
 */
package com.briredor.mobile.feature.trade

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.briredor.mobile.core.domain.Market
import com.briredor.mobile.core.domain.OutcomeSide
import com.briredor.mobile.core.ui.PolyColors
import com.briredor.mobile.core.ui.CountdownPill
import com.briredor.mobile.core.ui.formatPrice

/**
 * The daily limit and the amount already used both come from the caller, and nothing here adds a
 * confirmed stake to dailyUsedUsd, so the remaining figure changes only when the caller passes new
 * values.
 */
@Composable
fun TradeScreen(
    market: Market,
    initialSide: OutcomeSide,
    defaultStakeUsd: Double,
    dailyLimitUsd: Double,
    dailyUsedUsd: Double,
    riskDisclaimerAccepted: Boolean,
    onAcceptRiskDisclaimer: () -> Unit,
    onPaperTradeConfirmed: (OutcomeSide, Double) -> Unit,
    contentPadding: PaddingValues = PaddingValues(),
) {
    // Keyed on market.id and initialSide, so opening another market or receiving a different
    // initialSide resets the selection, while other recompositions keep the user's choice.
    var side by remember(market.id, initialSide) { mutableStateOf(initialSide) }
    // Keyed only on market.id, so a changed defaultStakeUsd alone does not overwrite typed text; a
    // default of 10.0 becomes "10.0" and then "10" after the suffix is removed, while 2.5 stays
    // "2.5".
    var stakeText by remember(market.id) { mutableStateOf(defaultStakeUsd.toString().removeSuffix(".0")) }
    var showDisclaimer by remember { mutableStateOf(false) }
    val haptics = LocalHapticFeedback.current
    // Empty text fails to parse and counts as 0.0, which keeps canSubmit false instead of
    // throwing.
    val stake = stakeText.toDoubleOrNull() ?: 0.0
    val price = if (side == OutcomeSide.YES) market.yesProbability else market.noProbability
    // Each share pays one dollar, so the payout is stake divided by price, for example $10 at 0.25
    // gives $40; a zero price would divide by zero, so it shows 0.0 instead.
    val estimatedPayout = if (price > 0.0) stake / price else 0.0
    // Clamped so overuse never shows a negative allowance, for example limit 50 and used 60 gives
    // 0, which then rejects any positive stake.
    val remaining = (dailyLimitUsd - dailyUsedUsd).coerceAtLeast(0.0)
    // A stake exactly equal to the remaining allowance is accepted; a zero stake is not.
    val canSubmit = stake > 0.0 && stake <= remaining
    val accent = if (side == OutcomeSide.YES) PolyColors.green else PolyColors.red

    Column(
        modifier = Modifier.fillMaxSize().background(PolyColors.background),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // widthIn followed by fillMaxWidth caps the ticket at 600dp on wide screens. Caller insets
        // are added to the fixed top and bottom padding.
        Column(
            modifier = Modifier
                .widthIn(max = 600.dp)
                .fillMaxWidth()
                .padding(start = 20.dp, top = 16.dp + contentPadding.calculateTopPadding(), end = 20.dp, bottom = 18.dp + contentPadding.calculateBottomPadding()),
            verticalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                Column(verticalArrangement = Arrangement.spacedBy(3.dp)) {
                    Text("PAPER TRADE", color = PolyColors.amber, fontSize = 10.sp, fontWeight = FontWeight.Black, letterSpacing = 1.3.sp)
                    Text("Trade ticket", color = PolyColors.textPrimary, style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.Bold)
                }
                // The weighted spacer takes the free width and pushes the countdown pill to the
                // right edge.
                Spacer(Modifier.weight(1f))
                CountdownPill(market.expiryEpochSeconds, market.timeframe)
            }
            Text(
                "${market.asset.ticker} · ${market.timeframe.label}  /  ${formatPrice(market.asset, market.strikePrice)} strike",
                color = PolyColors.textSecondary,
                fontSize = 12.sp,
                fontFamily = FontFamily.Monospace,
            )
            // Both cards get weight 1f, so they split the row equally whatever their label width.
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                SideChoice("YES", side == OutcomeSide.YES, PolyColors.green, Modifier.weight(1f)) { side = OutcomeSide.YES }
                SideChoice("NO", side == OutcomeSide.NO, PolyColors.red, Modifier.weight(1f)) { side = OutcomeSide.NO }
            }
            Card(shape = RoundedCornerShape(16.dp), colors = CardDefaults.cardColors(containerColor = PolyColors.surface)) {
                Column(Modifier.fillMaxWidth().padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text("STAKE AMOUNT", color = PolyColors.textSecondary, fontSize = 10.sp, fontWeight = FontWeight.Bold, letterSpacing = 1.sp)
                        Spacer(Modifier.weight(1f))
                        Text("Remaining $${"%.2f".format(remaining)}", color = PolyColors.textSecondary, fontSize = 10.sp)
                    }
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text("$", color = accent, fontSize = 30.sp, fontWeight = FontWeight.Bold, fontFamily = FontFamily.Monospace)
                        BasicTextField(
                            value = stakeText,
                            onValueChange = { if (it.matches(Regex("^\\d{0,5}(\\.\\d{0,2})?$"))) stakeText = it },
                            modifier = Modifier.weight(1f).padding(start = 5.dp).semantics { contentDescription = "Stake amount in US dollars" },
                            textStyle = TextStyle(color = PolyColors.textPrimary, fontSize = 30.sp, fontWeight = FontWeight.Bold, fontFamily = FontFamily.Monospace),
                            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
                            singleLine = true,
                            decorationBox = { inner ->
                                if (stakeText.isEmpty()) Text("0.00", color = PolyColors.textSecondary, fontSize = 30.sp, fontFamily = FontFamily.Monospace)
                                inner()
                            },
                        )
                        Text("USD", color = PolyColors.textSecondary, fontSize = 11.sp, fontWeight = FontWeight.Bold)
                    }
                    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        // Each preset replaces the current stake text rather than adding to it.
                        listOf(1, 5, 10, 25).forEach { amount ->
                            OutlinedButton(onClick = { stakeText = amount.toString() }, Modifier.weight(1f), shape = RoundedCornerShape(10.dp), contentPadding = PaddingValues(horizontal = 0.dp, vertical = 8.dp)) {
                                Text("$$amount", fontSize = 12.sp, fontFamily = FontFamily.Monospace)
                            }
                        }
                    }
                }
            }
            Card(shape = RoundedCornerShape(16.dp), colors = CardDefaults.cardColors(containerColor = PolyColors.surface)) {
                Column(Modifier.fillMaxWidth().padding(16.dp), verticalArrangement = Arrangement.spacedBy(11.dp)) {
                    // toInt truncates, so a price of 0.678 shows as 67¢, not 68¢.
                    TicketRow("Model estimate", "${(price * 100).toInt()}¢ per share")
                    // Shares are truncated to a whole number while the payout row below uses the
                    // unrounded quotient, so $10 at 0.3 shows 33 shares but $33.33 payout.
                    TicketRow("Estimated shares", if (price > 0.0) (stake / price).toInt().toString() else "0")
                    TicketRow("Potential payout", "$${"%.2f".format(estimatedPayout)}", PolyColors.green)
                    // Maximum loss is the stake itself; maxOf only guards the display against a
                    // negative value.
                    TicketRow("Max loss", "$${"%.2f".format(maxOf(0.0, stake))}", PolyColors.red)
                    TicketRow("Slippage", "Unavailable")
                    Text("These are model estimates from live spot prices, not executable quotes. Real trading needs a market backend.", color = PolyColors.textSecondary, fontSize = 10.sp, lineHeight = 15.sp)
                }
            }
            // Uses the same stake-versus-remaining test that disables the confirm button, so the
            // warning explains why it is greyed out.
            if (stake > remaining) Text("Stake exceeds today's remaining practice limit of $${"%.2f".format(remaining)}.", color = PolyColors.red, fontSize = 12.sp)
            Button(
                onClick = {
                    haptics.performHapticFeedback(HapticFeedbackType.LongPress)
                    if (riskDisclaimerAccepted) onPaperTradeConfirmed(side, stake) else showDisclaimer = true
                },
                Modifier
                    .fillMaxWidth()
                    .padding(top = 2.dp)
                    .semantics { contentDescription = "Confirm paper ${side.name} trade for $${"%.2f".format(stake)}. Maximum loss $${"%.2f".format(stake)}" },
                enabled = canSubmit,
                shape = RoundedCornerShape(14.dp),
                colors = ButtonDefaults.buttonColors(containerColor = accent, contentColor = Color(0xFF07120D)),
                contentPadding = PaddingValues(vertical = 16.dp),
            ) { Text("Confirm paper trade · $${"%.2f".format(stake)}", fontWeight = FontWeight.Black, fontSize = 14.sp) }
            Text("Practice only · no wallet connected · no real orders or payouts", color = PolyColors.amber, fontSize = 10.sp, modifier = Modifier.align(Alignment.CenterHorizontally))
        }
    }

    if (showDisclaimer) {
        // Accepting only hides the dialog and reports acceptance; the trade is not placed, so the
        // caller must pass riskDisclaimerAccepted as true before the next confirm tap goes to
        // onPaperTradeConfirmed, and dismissing or cancelling just hides the dialog.
        AlertDialog(onDismissRequest = { showDisclaimer = false }, confirmButton = { TextButton(onClick = { showDisclaimer = false; onAcceptRiskDisclaimer() }) { Text("I understand") } }, dismissButton = { TextButton(onClick = { showDisclaimer = false }) { Text("Cancel") } }, title = { Text("Paper trading") }, text = { Text("Practice trades use no real money.") }, containerColor = PolyColors.surfaceRaised)
    }
}

/**
 * The whole card is the click target, and the selected card is tinted with its outcome colour at
 * 16% alpha instead of the plain surface.
 */
@Composable
private fun SideChoice(label: String, selected: Boolean, color: Color, modifier: Modifier, onClick: () -> Unit) {
    Card(
        modifier = modifier.clickable(onClick = onClick),
        shape = RoundedCornerShape(13.dp),
        colors = CardDefaults.cardColors(containerColor = if (selected) color.copy(alpha = 0.16f) else PolyColors.surface),
    ) {
        Column(Modifier.fillMaxWidth().padding(horizontal = 15.dp, vertical = 13.dp), verticalArrangement = Arrangement.spacedBy(3.dp)) {
            Text(if (selected) "SELECTED" else "OUTCOME", color = PolyColors.textSecondary, fontSize = 9.sp, fontWeight = FontWeight.Bold, letterSpacing = 0.8.sp)
            Text(label, color = color, fontSize = 18.sp, fontWeight = FontWeight.Black)
        }
    }
}

/**
 * SpaceBetween puts the label at the start and the value at the far end of the row, and the value
 * uses the primary text colour unless the caller gives one.
 */
@Composable
private fun TicketRow(label: String, value: String, valueColor: Color = PolyColors.textPrimary) {
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Top) {
        Text(label, color = PolyColors.textSecondary, fontSize = 12.sp)
        Text(value, color = valueColor, fontSize = 12.sp, fontWeight = FontWeight.SemiBold, fontFamily = FontFamily.Monospace)
    }
}
