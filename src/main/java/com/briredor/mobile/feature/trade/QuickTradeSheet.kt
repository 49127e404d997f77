/*
 * Renders a bottom-sheet ticket for a practice trade on a Market. The user picks a side and a
 * preset stake, reads the derived price, payout, loss and remaining daily cap, and then confirms.
 * QuickTradeSheet owns three pieces of state: side, stake and dialog visibility. SideTile and
 * TicketLine are stateless pieces it draws from that state. Confirming first checks the stake
 * against the remaining cap, then either calls onConfirm or opens the disclaimer dialog.
 * Acknowledging the dialog only calls onAcceptRiskDisclaimer, so no trade is placed until the
 * caller passes riskDisclaimerAccepted = true and the user taps confirm again.
 */
package com.briredor.mobile.feature.trade

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.briredor.mobile.core.domain.Market
import com.briredor.mobile.core.domain.OutcomeSide
import com.briredor.mobile.core.ui.CountdownPill
import com.briredor.mobile.core.ui.PolyColors
import com.briredor.mobile.core.ui.formatPrice

/**
 * Presentation-only quick-ticket. A confirmed trade is handed to [onConfirm] only once the
 * risk disclaimer has been accepted; otherwise the disclaimer dialog is shown first.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun QuickTradeSheet(
    market: Market,
    initialSide: OutcomeSide,
    defaultStakeUsd: Double,
    dailyLimitUsd: Double,
    dailyUsedUsd: Double,
    riskDisclaimerAccepted: Boolean,
    onAcceptRiskDisclaimer: () -> Unit,
    onConfirm: (OutcomeSide, Double) -> Unit,
    onOpenFullTicket: (OutcomeSide) -> Unit,
    onDismiss: () -> Unit,
) {
    // Keyed on both market.id and initialSide, so the chosen side resets to initialSide whenever
    // either changes, and otherwise persists across recompositions.
    var side by remember(market.id, initialSide) { mutableStateOf(initialSide) }
    // The default is clamped into the preset range, so 40.0 becomes 25.0 and 0.0 becomes 1.0. A
    // value like 3.0 stays 3.0 and then matches no preset chip. Keyed only on market.id, so a new
    // defaultStakeUsd for the same market does not reset the stake.
    var stake by remember(market.id) { mutableStateOf(defaultStakeUsd.coerceIn(1.0, 25.0)) }
    // Not keyed, so a pending dialog stays visible even if the market changes underneath it.
    var showDisclaimer by remember { mutableStateOf(false) }

    // Reads the selected side's probability from the market on every recomposition, so switching
    // sides immediately reprices the ticket.
    val price = if (side == OutcomeSide.YES) market.yesProbability else market.noProbability
    // Payout is stake divided by price, for example $10 at 0.40 gives $25.00. A price of zero or
    // below yields 0 instead of the infinite or negative value the division would produce.
    val payout = if (price > 0.0) stake / price else 0.0
    // Clamped at zero, so with a 100 limit and 120 used the remaining cap is 0. Every stake
    // (minimum 1) then exceeds it and confirm stays disabled.
    val dailyRemaining = (dailyLimitUsd - dailyUsedUsd).coerceAtLeast(0.0)
    // The accent follows the side; it highlights the active preset chip and fills the confirm
    // button.
    val accent = if (side == OutcomeSide.YES) PolyColors.green else PolyColors.red
    val haptic = LocalHapticFeedback.current
    // Skipping the partially expanded state makes the sheet open straight to full height.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)

    ModalBottomSheet(
        onDismissRequest = onDismiss,
        sheetState = sheetState,
        containerColor = PolyColors.surface,
        contentColor = PolyColors.textPrimary,
    ) {
        // Height is capped at 700dp and the column scrolls, so on short screens the confirm button
        // is reached by scrolling rather than being cut off.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(max = 700.dp)
                .verticalScroll(rememberScrollState())
                .padding(start = 20.dp, end = 20.dp, top = 18.dp, bottom = 24.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp),
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Column(verticalArrangement = Arrangement.spacedBy(3.dp)) {
                    Text(
                        "QUICK TRADE",
                        color = PolyColors.amber,
                        fontSize = 10.sp,
                        fontWeight = FontWeight.Black,
                        letterSpacing = 1.2.sp,
                    )
                    Text(
                        "${market.asset.ticker} · ${market.timeframe.label.uppercase()}",
                        color = PolyColors.textPrimary,
                        fontSize = 18.sp,
                        fontWeight = FontWeight.Bold,
                    )
                }
                Spacer(Modifier.weight(1f))
                CountdownPill(market.expiryEpochSeconds, market.timeframe)
            }

            Text(
                "Above ${formatPrice(market.asset, market.strikePrice)} at expiry",
                color = PolyColors.textSecondary,
                fontSize = 12.sp,
                fontFamily = FontFamily.Monospace,
            )

            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(9.dp),
            ) {
                SideTile(
                    "YES",
                    side == OutcomeSide.YES,
                    PolyColors.green,
                    Modifier.weight(1f),
                ) { side = OutcomeSide.YES }
                SideTile(
                    "NO",
                    side == OutcomeSide.NO,
                    PolyColors.red,
                    Modifier.weight(1f),
                ) { side = OutcomeSide.NO }
            }

            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // Each preset sets stake to exactly that literal. The highlight below compares
                // with ==, which only matches when stake came from a preset or the clamp landed on
                // one.
                listOf(1.0, 5.0, 10.0, 25.0).forEach { amount ->
                    OutlinedButton(
                        onClick = { stake = amount },
                        modifier = Modifier.weight(1f),
                        shape = RoundedCornerShape(10.dp),
                        contentPadding = PaddingValues(horizontal = 0.dp, vertical = 9.dp),
                    ) {
                        // Uses Double's toString, so chips read "$1.0", "$25.0", unlike the
                        // two-decimal figures in the summary card.
                        Text(
                            "$$amount",
                            color = if (stake == amount) accent else PolyColors.textSecondary,
                            fontSize = 11.sp,
                            fontFamily = FontFamily.Monospace,
                            fontWeight = FontWeight.Bold,
                        )
                    }
                }
            }

            Card(
                shape = RoundedCornerShape(13.dp),
                colors = CardDefaults.cardColors(containerColor = PolyColors.surfaceRaised),
            ) {
                Column(
                    modifier = Modifier.fillMaxWidth().padding(14.dp),
                    verticalArrangement = Arrangement.spacedBy(9.dp),
                ) {
                    // String.format uses the default locale, so the decimal separator may render
                    // as a comma on some devices.
                    TicketLine("Stake", "$${String.format("%.2f", stake)}")
                    // Truncates rather than rounds: a price of 0.657 shows as 65¢.
                    TicketLine("Model estimate", "${(price * 100).toInt()}¢ / share")
                    TicketLine(
                        "Estimated payout",
                        "$${String.format("%.2f", payout)}",
                        PolyColors.green,
                    )
                    // The whole stake is the worst case, so maximum loss repeats the stake value.
                    TicketLine(
                        "Maximum loss",
                        "$${String.format("%.2f", stake)}",
                        PolyColors.red,
                    )
                    TicketLine(
                        "Today's remaining cap",
                        "$${String.format("%.2f", dailyRemaining)}",
                    )
                }
            }

            Text(
                "Model estimate only · no executable quote or measured slippage",
                color = PolyColors.textSecondary,
                fontSize = 10.sp,
            )

            // This drives enabled; the click handler below repeats the same comparison before
            // acting.
            val canSubmit = stake <= dailyRemaining
            // Haptic feedback fires before the cap check. Without an accepted disclaimer, the tap
            // opens the dialog instead of passing side and stake to onConfirm.
            Button(
                onClick = {
                    haptic.performHapticFeedback(HapticFeedbackType.LongPress)
                    if (stake > dailyRemaining) return@Button
                    if (riskDisclaimerAccepted) onConfirm(side, stake) else showDisclaimer = true
                },
                modifier = Modifier.fillMaxWidth().semantics {
                    // Gives screen readers the side, stake and maximum loss in one phrase in place
                    // of the button's visible label.
                    contentDescription =
                        "Confirm paper ${side.name} trade for $${String.format("%.2f", stake)}. Maximum loss $${String.format("%.2f", stake)}"
                },
                enabled = canSubmit,
                shape = RoundedCornerShape(13.dp),
                colors = ButtonDefaults.buttonColors(
                    containerColor = accent,
                    contentColor = Color(0xFF07120D),
                ),
                contentPadding = PaddingValues(vertical = 15.dp, horizontal = 0.dp),
            ) {
                Text(
                    "Confirm paper ${side.name} · $${String.format("%.2f", stake)}",
                    fontWeight = FontWeight.Black,
                )
            }
            // Hands over the currently selected side, so the full ticket opens on the same
            // outcome.
            TextButton(
                onClick = { onOpenFullTicket(side) },
                modifier = Modifier.fillMaxWidth(),
            ) { Text("Open full ticket & ResolutionSpec") }
            Text(
                "Practice only · no wallet, real order or payout",
                color = PolyColors.amber,
                fontSize = 10.sp,
                modifier = Modifier.padding(bottom = 2.dp),
            )
        }
    }

    // Drawn after the sheet, as a separate dialog, only while the flag is set by a confirm tap
    // without prior acceptance.
    if (showDisclaimer) {
        AlertDialog(
            onDismissRequest = { showDisclaimer = false },
            title = { Text("Practice-only risk acknowledgement") },
            text = {
                Text(
                    "PolyGlass records a local practice position only. It does not create, sign, submit or settle a real-money or blockchain order, and it does not claim live prices, fills, slippage or payouts.",
                )
            },
            confirmButton = {
                TextButton({ showDisclaimer = false; onAcceptRiskDisclaimer() }) {
                    // Acknowledging clears the flag before notifying the caller. It does not
                    // submit the pending trade; the user must press confirm again once
                    // riskDisclaimerAccepted turns true.
                    Text("Acknowledge")
                }
            },
            dismissButton = {
                TextButton({ showDisclaimer = false }) { Text("Cancel") }
            },
            containerColor = PolyColors.surfaceRaised,
        )
    }
}

/**
 * The whole card is the click target. When selected, it is tinted with the outcome colour at 16%
 * alpha and its caption switches from OUTCOME to SELECTED; otherwise it keeps the raised surface
 * colour.
 */
@Composable
private fun SideTile(
    label: String,
    selected: Boolean,
    color: Color,
    modifier: Modifier,
    onClick: () -> Unit,
) {
    Card(
        modifier = modifier.clickable(onClick = onClick),
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(
            containerColor = if (selected) color.copy(alpha = 0.16f) else PolyColors.surfaceRaised,
        ),
    ) {
        Column(
            Modifier.fillMaxWidth().padding(horizontal = 13.dp, vertical = 10.dp),
            verticalArrangement = Arrangement.spacedBy(2.dp),
        ) {
            Text(
                if (selected) "SELECTED" else "OUTCOME",
                color = PolyColors.textSecondary,
                fontSize = 8.sp,
                fontWeight = FontWeight.Bold,
                letterSpacing = 0.7.sp,
            )
            Text(
                label,
                color = color,
                fontSize = 16.sp,
                fontWeight = FontWeight.Black,
            )
        }
    }
}

/**
 * Lays out one summary row with the label pushed left and a monospace value pushed right. Top
 * alignment keeps the two texts level if either wraps; the value colour defaults to the primary
 * text colour.
 */
@Composable
private fun TicketLine(
    label: String,
    value: String,
    color: Color = PolyColors.textPrimary,
) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.Top,
        horizontalArrangement = Arrangement.SpaceBetween,
    ) {
        Text(label, color = PolyColors.textSecondary, fontSize = 11.sp)
        Text(
            value,
            color = color,
            fontSize = 11.sp,
            fontFamily = FontFamily.Monospace,
            fontWeight = FontWeight.SemiBold,
        )
    }
}
