/*
 * Draws a scrollable settings screen from one SettingsUiState snapshot and sends every edit back
 * through the callbacks without changing any state itself. Stake chips and switches call their
 * handlers on each tap. The daily limit slider is the exception: it keeps a local draft while
 * being dragged and reports one value when released. Three private helpers draw section titles,
 * labelled switch rows and label–value lines so the cards share one style. The availability,
 * jurisdiction, identity and version text is fixed in the code and is not read from the state.
 */
package com.briredor.mobile.feature.settings

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Slider
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.briredor.mobile.core.ui.PolyColors

/**
 * Holds no state except the slider draft, so the caller must pass back an updated state after each
 * callback. Otherwise chips and switches keep showing the old values after a tap.
 */
@Composable
fun SettingsScreen(
    state: SettingsUiState,
    onDefaultStakeChange: (Double) -> Unit,
    onDailyLimitChange: (Double) -> Unit,
    onPriceAlertsChange: (Boolean) -> Unit,
    onBiometricChange: (Boolean) -> Unit,
    onDynamicColorsChange: (Boolean) -> Unit,
    contentPadding: PaddingValues = PaddingValues(),
) {
    // Keyed on state.dailyLimitUsd, so the draft resets whenever the stored limit changes, but it
    // survives the recompositions that happen during a drag. The coerce keeps it inside the slider
    // range: a stored 1000 shows as 500 and a stored 3 shows as 10. The stored value stays out of
    // range until the user releases the slider.
    var dailyLimitDraft by remember(state.dailyLimitUsd) {
        mutableFloatStateOf(state.dailyLimitUsd.toFloat().coerceIn(10f, 500f))
    }
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(PolyColors.background)
            .verticalScroll(rememberScrollState()),
    ) {
        // widthIn comes before fillMaxWidth, so the column fills narrow screens and stops at 760
        // dp on wide ones, centred. The padding then sits inside that cap. Only the top and bottom
        // of contentPadding are used, and the sides always get a fixed 20 dp.
        Column(
            modifier = Modifier
                .widthIn(max = 760.dp)
                .fillMaxWidth()
                .align(Alignment.CenterHorizontally)
                .padding(
                    start = 20.dp,
                    end = 20.dp,
                    top = contentPadding.calculateTopPadding() + 18.dp,
                    bottom = contentPadding.calculateBottomPadding() + 20.dp,
                ),
            verticalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                Text("PREFERENCES & SAFETY", color = PolyColors.textSecondary,
                    fontSize = 10.sp, fontWeight = FontWeight.Bold, letterSpacing = 1.4.sp)
                Text("Settings", color = PolyColors.textPrimary, fontSize = 29.sp,
                    fontWeight = FontWeight.Bold)
            }

            SectionTitle("PAPER TRADING")
            Card(
                shape = RoundedCornerShape(16.dp),
                colors = CardDefaults.cardColors(containerColor = PolyColors.surface),
            ) {
                Column(
                    modifier = Modifier.fillMaxWidth().padding(16.dp),
                    verticalArrangement = Arrangement.spacedBy(14.dp),
                ) {
                    Text("Default stake", color = PolyColors.textPrimary, fontSize = 13.sp,
                        fontWeight = FontWeight.SemiBold)
                    Row(modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                    ) {
                        // A chip is highlighted only when the stored stake equals its amount
                        // exactly as a Double. A stored stake such as 7.5 leaves no chip
                        // highlighted.
                        listOf(1.0, 5.0, 10.0, 25.0).forEach { amount ->
                            val selected = state.defaultStakeUsd == amount
                            Card(
                                onClick = { onDefaultStakeChange(amount) },
                                modifier = Modifier.weight(1f),
                                shape = RoundedCornerShape(10.dp),
                                colors = CardDefaults.cardColors(
                                    containerColor = if (selected) PolyColors.green.copy(alpha = 0.15f)
                                    else PolyColors.surfaceRaised,
                                ),
                            ) {
                                // The label joins "$" with the Double's string form, so the chips
                                // read "$1.0", "$5.0", "$10.0" and "$25.0".
                                Text(
                                    "$" + amount,
                                    modifier = Modifier
                                        .align(Alignment.CenterHorizontally)
                                        .padding(vertical = 10.dp),
                                    color = if (selected) PolyColors.green else PolyColors.textSecondary,
                                    fontSize = 12.sp,
                                    fontWeight = FontWeight.Bold,
                                    fontFamily = FontFamily.Monospace,
                                )
                            }
                        }
                    }

                    Row(modifier = Modifier.fillMaxWidth(),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Column(modifier = Modifier.weight(1f),
                            verticalArrangement = Arrangement.spacedBy(3.dp)) {
                            Text("Daily max stake", color = PolyColors.textPrimary,
                                fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
                            // Both amounts are cut to whole numbers by toInt, so 24.9 used shows
                            // as $24. The limit shown is the draft, so this text follows the
                            // slider live before the value is committed.
                            Text(
                                "$${state.dailyUsedUsd.toInt()} used · limit $${dailyLimitDraft.toInt()} USD / UTC day",
                                color = PolyColors.cyan,
                                fontSize = 12.sp,
                                fontFamily = FontFamily.Monospace,
                            )
                        }
                    }
                    // onValueChange only moves the local draft. onValueChangeFinished sends the
                    // value once per gesture. The slider has no steps, so the committed value can
                    // be fractional, such as 137.42, while the text above shows 137.
                    Slider(
                        value = dailyLimitDraft,
                        onValueChange = { dailyLimitDraft = it },
                        valueRange = 10f..500f,
                        onValueChangeFinished = { onDailyLimitChange(dailyLimitDraft.toDouble()) },
                    )
                    Text(
                        text = "Paper-only limit for the local practice account. A live risk limit must also be enforced by the server.",
                        color = PolyColors.textSecondary,
                        fontSize = 10.sp,
                        lineHeight = 15.sp,
                    )
                }
            }

            SectionTitle("ALERTS & SECURITY")
            Card(
                shape = RoundedCornerShape(16.dp),
                colors = CardDefaults.cardColors(containerColor = PolyColors.surface),
            ) {
                // Only horizontal padding is set here. The vertical space comes from the 10 dp top
                // and bottom padding inside each SettingSwitchRow.
                Column(modifier = Modifier.fillMaxWidth().padding(horizontal = 15.dp)) {
                    SettingSwitchRow("Price alerts", "Threshold alerts for saved markets",
                        state.priceAlertsEnabled, onPriceAlertsChange)
                    SettingSwitchRow("Biometric confirmation", "For larger stakes when enabled",
                        state.biometricEnabled, onBiometricChange)
                }
            }

            SectionTitle("APPEARANCE")
            Card(
                shape = RoundedCornerShape(16.dp),
                colors = CardDefaults.cardColors(containerColor = PolyColors.surface),
            ) {
                // No padded Column wraps this row, unlike the alerts card. The row therefore has
                // no horizontal inset, and the title and switch sit against the card edges.
                SettingSwitchRow("Dynamic color", "Use Android Material You colors",
                    state.dynamicColorsEnabled, onDynamicColorsChange)
            }

            SectionTitle("ACCOUNT & ELIGIBILITY")
            Card(
                shape = RoundedCornerShape(16.dp),
                colors = CardDefaults.cardColors(containerColor = PolyColors.surface),
            ) {
                Column(modifier = Modifier.fillMaxWidth().padding(16.dp),
                    verticalArrangement = Arrangement.spacedBy(11.dp)) {
                    // These values are string constants and do not change with SettingsUiState.
                    AccountLine("Availability", "Live trading deactivated")
                    AccountLine("Jurisdiction", "No region selected")
                    AccountLine("Local identity", "No credential ceremony", PolyColors.amber)
                }
            }
            Text(
                "LIVE TRADING IS NOT AVAILABLE IN THIS BUILD",
                color = PolyColors.amber,
                fontSize = 10.sp,
                fontWeight = FontWeight.Black,
                letterSpacing = 0.7.sp,
            )

            // The version text is a literal string in this call, so it has to be edited by hand to
            // change.
            Text("0.1.0 · API 37 · All expiries use device local time; resolution records use UTC.", color = PolyColors.textSecondary, fontSize = 10.sp)
        }
    }
}

/**
 * Styles the uppercase section labels placed above each card.
 */
@Composable
private fun SectionTitle(title: String) {
    Text(title, color = PolyColors.textSecondary, fontSize = 10.sp,
        fontWeight = FontWeight.Bold, letterSpacing = 1.sp)
}

/**
 * Only the Switch reacts to touch; tapping the title or subtitle does nothing. The text column
 * takes weight 1f, so it fills the width left over and pushes the switch to the end of the row.
 * Long subtitles wrap instead of overlapping the switch.
 */
@Composable
private fun SettingSwitchRow(
    title: String,
    subtitle: String,
    checked: Boolean,
    onCheckedChange: (Boolean) -> Unit,
) {
    Row(
        modifier = Modifier.fillMaxWidth().padding(vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(3.dp)) {
            Text(title, color = PolyColors.textPrimary, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
            Text(subtitle, color = PolyColors.textSecondary, fontSize = 10.sp)
        }
        Switch(checked = checked, onCheckedChange = onCheckedChange)
    }
}

/**
 * SpaceBetween puts the label at the start and the value at the end of the row. valueColor
 * defaults to textPrimary; the identity line passes amber to mark it.
 */
@Composable
private fun AccountLine(label: String, value: String, valueColor: Color = PolyColors.textPrimary) {
    Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.SpaceBetween) {
        Text(label, color = PolyColors.textSecondary, fontSize = 11.sp)
        Text(value, color = valueColor, fontSize = 10.sp, fontWeight = FontWeight.SemiBold)
    }
}
