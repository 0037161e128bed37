/*
 * Defines the colour palettes and puts the chosen one in force. UntangleTheme picks a palette by
 * index and maps its colours onto a dark Material scheme. It also provides the palette itself
 * through LocalGamePalette, so screens can read board, glow and status colours that Material has
 * no slots for. Composables outside UntangleTheme get the first palette.
 */
package com.ralmelin.untangle.ui.theme

import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color

/** The colours of one theme: background gradient, glow, board and status colours. */
data class GamePalette(
    val bgTop: Color,
    val bgBottom: Color,
    val glow: Color,
    val edge: Color,
    val node: Color,
    val accent: Color,
    val success: Color,
    val warn: Color,
    val textPrimary: Color,
    val textSecondary: Color,
    val surface: Color,
)

/** The palettes that the theme setting chooses among, by index. */
val GamePalettes = listOf(
    // Navy and cyan, the app's own colours.
    GamePalette(
        bgTop = Color(0xFF1A2660), bgBottom = Color(0xFF0B1437), glow = Color(0xFF26C6DA),
        edge = Color(0xFF8FA3D9), node = Color(0xFF26C6DA), accent = Color(0xFFFFB300),
        success = Color(0xFF66BB6A), warn = Color(0xFFFF7043),
        textPrimary = Color(0xFFFFFFFF), textSecondary = Color(0xFFB0BEDD), surface = Color(0xFF1F2A5C),
    ),
    // Plum and pink.
    GamePalette(
        bgTop = Color(0xFF4A1A4F), bgBottom = Color(0xFF1E0B22), glow = Color(0xFFF48FB1),
        edge = Color(0xFFCE93D8), node = Color(0xFFF48FB1), accent = Color(0xFFFFD54F),
        success = Color(0xFF81C784), warn = Color(0xFFFF5252),
        textPrimary = Color(0xFFFFFFFF), textSecondary = Color(0xFFE1BEE7), surface = Color(0xFF3C1840),
    ),
    // Forest and lime.
    GamePalette(
        bgTop = Color(0xFF1B4332), bgBottom = Color(0xFF081C15), glow = Color(0xFFB7E4C7),
        edge = Color(0xFF95D5B2), node = Color(0xFFD8F3DC), accent = Color(0xFFFFB300),
        success = Color(0xFFC6FF00), warn = Color(0xFFFF6E40),
        textPrimary = Color(0xFFFFFFFF), textSecondary = Color(0xFFB7E4C7), surface = Color(0xFF2D6A4F),
    ),
)

/**
 * A static local: a new palette recomposes the whole provided subtree instead of tracking each
 * reader, which fits a value that changes only with the theme setting.
 */
val LocalGamePalette = staticCompositionLocalOf { GamePalettes[0] }

/** Material theme coloured from palette [themeId] (the first one for an unknown id). */
@Composable
fun UntangleTheme(themeId: Int, content: @Composable () -> Unit) {
    // With three palettes, an id of 5 or -1 falls back to palette 0.
    val p = GamePalettes.getOrElse(themeId) { GamePalettes[0] }
    // The node colour becomes primary and the accent secondary. Text on both uses the dark
    // bgBottom, while surfaces and background take the palette's text colours.
    val colors = darkColorScheme(
        primary = p.node,
        onPrimary = p.bgBottom,
        secondary = p.accent,
        onSecondary = p.bgBottom,
        background = p.bgBottom,
        onBackground = p.textPrimary,
        surface = p.surface,
        onSurface = p.textPrimary,
        onSurfaceVariant = p.textSecondary,
    )
    MaterialTheme(colorScheme = colors) {
        // Content colour is set to textPrimary so that Text with no colour, outside any Surface,
        // still uses the palette's main text colour.
        CompositionLocalProvider(
            LocalGamePalette provides p,
            LocalContentColor provides p.textPrimary,
            content = content,
        )
    }
}
