@file:JvmName("ConfettiKt")

package com.ralmelin.untangle.ui.game

import androidx.compose.ui.geometry.Offset

/**
 * Position only; size and rotation are left for the drawing code.
 */
fun ConfettiParticle.center(): Offset =
    Offset(x, y)
