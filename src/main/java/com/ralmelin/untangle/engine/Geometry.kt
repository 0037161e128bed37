package com.ralmelin.untangle.engine

import kotlin.math.abs

/** Orientation tests on points in the plane. */
object Geometry {
    /** Signed turn of a -> b -> c: positive when counter-clockwise, zero when collinear. */
    fun cross(a: Vec2, b: Vec2, c: Vec2): Double = (b.x - a.x) * (c.y - a.y) - (b.y - a.y) * (c.x - a.x)

    /** True when the three points are (nearly) collinear, so that they have no circumcircle. */
    fun isDegenerateTriangle(a: Vec2, b: Vec2, c: Vec2): Boolean = abs(cross(a, b, c)) < 1e-12

    /**
     * True only when the segments cross at a point inside both: touching at an endpoint, a
     * segment's end lying on the other, and collinear overlaps don't count.
     */
    fun segmentsProperlyIntersect(p1: Vec2, p2: Vec2, q1: Vec2, q2: Vec2): Boolean =
        cross(q1, q2, p1) * cross(q1, q2, p2) < 0.0 && cross(p1, p2, q1) * cross(p1, p2, q2) < 0.0
}
