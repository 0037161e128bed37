package com.ralmelin.untangle.ui.game

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.sin
import kotlin.random.Random

/**
 * A burst of [count] confetti particles launched from just above the middle of the board, aimed
 * around straight up and fanned a little past horizontal on either side, each tumbling from a
 * random starting angle. Emission points are jittered horizontally.
 */
object Confetti
{
	// An empty colors list throws when count is above zero, since nextInt needs a positive bound;
	// count zero yields an empty list.
	fun spawn(
		count: Int, width: Float, height: Float,
		colors: List<Color>, rng: Random = Random.Default
	): List<ConfettiParticle> = List(count) {
		/* Aim around "straight up", spreading about 99 degrees to each side. */
		val angle = ((-PI / 2) + ((rng.nextDouble() - 0.5) * PI * 1.1)).toFloat()
		// Speed scales with board height, from 0.35 to 1.1 heights per second, so bursts look
		// alike on any screen size.
		val speed = (rng.nextFloat() * 0.75f + 0.35f) * height
		// Starts at 45% of the height, with x within an eighth of the width either side of centre.
		ConfettiParticle(
			x = width / 2f + (rng.nextFloat() - 0.5f) * width * 0.25f,
			y = height * 0.45f,
			vx = cos(angle) * speed,
			vy = sin(angle) * speed,
			rotation = rng.nextFloat() * 360f, /* random starting angle */
			rotVel = (rng.nextFloat() - 0.5f) * 720f, /* +/- 360 deg/sec */
			size = 6f + rng.nextFloat() * 8f,
			color = colors[rng.nextInt(colors.size)]
		)
	}
}

/**
 * Position only; size and rotation are left for the drawing code.
 */
fun ConfettiParticle.center(): Offset =
    Offset(x, y)
