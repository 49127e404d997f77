/*
 * Wraps content in a Material 3 theme that uses either the fixed dark palette or, when requested
 * and supported, the system's dynamic dark scheme.
 */
package com.briredor.mobile.core.ui

import android.os.Build
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.dynamicDarkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext

/**
 * Maps the palette onto Material roles; onPrimary and onSecondary are dark tints for contrast on
 * the bright green and cyan.
 */
private val TerminalColorScheme = darkColorScheme(
    primary = PolyColors.green,
    onPrimary = Color(0xFF052114),
    secondary = PolyColors.cyan,
    onSecondary = Color(0xFF002127),
    tertiary = PolyColors.btc,
    background = PolyColors.background,
    onBackground = PolyColors.textPrimary,
    surface = PolyColors.surface,
    onSurface = PolyColors.textPrimary,
    surfaceVariant = PolyColors.surfaceRaised,
    onSurfaceVariant = PolyColors.textSecondary,
    error = PolyColors.red,
    outline = PolyColors.stroke
)

@Composable
fun BriredorTheme(
    dynamicColors: Boolean = false,
    darkTheme: Boolean = true,
    content: @Composable () -> Unit
) {
    val context = LocalContext.current
    // Dynamic colors need API 31 (S) or newer; any other case, darkTheme false included, uses the
    // terminal scheme, so the theme is always dark.
    val colorScheme = when {
        dynamicColors && darkTheme && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ->
            dynamicDarkColorScheme(context)
        else -> TerminalColorScheme
    }

    MaterialTheme(
        colorScheme = colorScheme,
        content = content
    )
}
