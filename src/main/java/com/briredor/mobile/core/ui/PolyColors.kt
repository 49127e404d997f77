package com.briredor.mobile.core.ui

import androidx.compose.ui.graphics.Color

/**
 * Fixed ARGB palette. Several entries also become Material color roles in PolyTheme, so changing
 * one restyles those roles too.
 */
object PolyColors {
    val Background = Color(0xFF090C10)
    val Surface = Color(0xFF11161D)
    val SurfaceRaised = Color(0xFF171E27)
    val Stroke = Color(0xFF27313D)
    val TextPrimary = Color(0xFFF1F5F9)
    val TextSecondary = Color(0xFF8995A4)
    val Green = Color(0xFF54E39A)
    val Red = Color(0xFFFF6C78)
    val Amber = Color(0xFFFFC857)
    val Cyan = Color(0xFF58D9E8)

    // Per-crypto accent colors
    val Btc = Color(0xFFF7931A)
    val Eth = Color(0xFF829BFF)
    val Xrp = Color(0xFF9AA9BD)
    val Sol = Color(0xFFB38BFF)
}
