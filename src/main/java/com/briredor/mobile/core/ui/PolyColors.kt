/*
 * Defines one shared palette of dark colors, from which the Material color scheme in PolyTheme is
 * built.
 */
package com.briredor.mobile.core.ui

import androidx.compose.ui.graphics.Color

object PolyColors {
    /**
     * Each value is a 0xAARRGGBB literal, and the leading FF makes every color fully opaque.
     */
    val background = Color(0xFF090C10)
    val surface = Color(0xFF11161D)
    val surfaceRaised = Color(0xFF171E27)
    val stroke = Color(0xFF27313D)
    val textPrimary = Color(0xFFF1F5F9)
    val textSecondary = Color(0xFF8995A4)
    val green = Color(0xFF54E39A)
    val red = Color(0xFFFF6C78)
    val amber = Color(0xFFFFC857)
    val cyan = Color(0xFF58D9E8)

    // Per-crypto accent colors
    val btc = Color(0xFFF7931A)
    val eth = Color(0xFF829BFF)
    val xrp = Color(0xFF9AA9BD)
    val sol = Color(0xFFB38BFF)
}
