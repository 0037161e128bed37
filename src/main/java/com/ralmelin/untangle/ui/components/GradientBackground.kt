/*
 * Paints a full-size backdrop: a vertical gradient from the palette's top colour to its bottom
 * colour, a faint radial glow over it, and the caller's content on top. An infinite transition
 * sweeps one angle, and the canvas places the glow centre on an ellipse from that angle each
 * frame. Colours are read from LocalGamePalette.
 */
package com.ralmelin.untangle.ui.components

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import com.ralmelin.untangle.ui.theme.LocalGamePalette
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.sin

@Composable
fun GradientBackground(
    modifier: Modifier = Modifier,
    content: @Composable () -> Unit
) {
    val p = LocalGamePalette.current
    val infinite = rememberInfiniteTransition(label = "bg")
    // Sweeps linearly from 0 to 2π over 24 seconds and then restarts, so one lap of the ellipse
    // takes 24 seconds.
    val drift by infinite.animateFloat(
        initialValue = 0f,
        targetValue = 2f * PI.toFloat(),
        animationSpec = infiniteRepeatable(
            animation = tween(24000, easing = LinearEasing),
            repeatMode = RepeatMode.Restart
        ),
        label = "bgDrift"
    )

    // The bottom colour is listed twice, giving evenly spaced stops at 0, 0.5 and 1. The blend
    // therefore finishes halfway down, and the lower half is solid.
    Box(
        modifier = modifier
            .fillMaxSize()
            .background(
                Brush.verticalGradient(
                    listOf(p.bgTop, p.bgBottom, p.bgBottom)
                )
            )
    ) {
        // A single radial glow drifting over the vertical gradient
        Canvas(Modifier.fillMaxSize()) {
            // The centre ranges over 0.22w–0.78w and 0.14h–0.50h. At drift 0 it sits at (0.78w,
            // 0.32h).
            val w = size.width
            val h = size.height
            // The vertical sine runs on the same angle as the cosine, so it too meets its start
            // again at the restart and the glow does not hop.
            drawRect(
                brush = Brush.radialGradient(
                    colors = listOf(p.glow.copy(alpha = 0.10f), Color.Transparent),
                    center = Offset(w * (0.5f + 0.28f * cos(drift)), h * (0.32f + 0.18f * sin(drift))),
                    radius = size.maxDimension * 0.55f
                )
            )
        }
        // Placed after the Canvas, so the content draws above the glow.
        content()
    }
}
