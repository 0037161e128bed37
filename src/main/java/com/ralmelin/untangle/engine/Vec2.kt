/*
 * Immutable 2-D point with the arithmetic and distance helpers that level generation uses.
 */
package com.ralmelin.untangle.engine

import kotlin.math.sqrt

/** An immutable 2-D vector / point. */
data class Vec2(val x: Double, val y: Double) {
    operator fun plus(o: Vec2) = Vec2(x + o.x, y + o.y)
    operator fun minus(o: Vec2) = Vec2(x - o.x, y - o.y)
    operator fun times(s: Double) = Vec2(x * s, y * s)
    /**
     * Skips the square root, which is enough for comparing against a squared threshold, as
     * samplePoints does.
     */
    infix fun distSq(o: Vec2): Double = (x - o.x) * (x - o.x) + (y - o.y) * (y - o.y)
    fun dist(o: Vec2): Double = sqrt(distSq(o))

    companion object { val ZERO = Vec2(0.0, 0.0) }
}
