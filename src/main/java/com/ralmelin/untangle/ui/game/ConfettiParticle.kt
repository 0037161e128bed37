package com.ralmelin.untangle.ui.game

import androidx.compose.ui.graphics.Color

/**
 * A single confetti particle in flight: position and velocity, a tumble rotation in degrees with
 * its own angular velocity, size, and color.
 *
 * Mutable so that [step] advances the particle in place.
 */
class ConfettiParticle(
    var x: Float,
    var y: Float,
    var vx: Float,
    var vy: Float,
    var rotation: Float,
    val rotVel: Float,
    val size: Float,
    val color: Color
)
{
	/**
	 * Semi-implicit Euler: velocity is updated first, so this frame's move already includes
	 * gravity.
	 */
	fun step(dt: Float, gravity: Float)
	{
		vy += gravity * dt
		x += vx * dt
		y += vy * dt
		// Rotation is never wrapped, so it keeps growing past 360.
		rotation += rotVel * dt
	}
}
