/*
 * Checks Geometry's intersection and orientation tests on integer points that v converts to Vec2.
 */
package com.ralmelin.untangle.engine

import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class GeometryTest {
    private fun crosses(a: Pair<Int, Int>, b: Pair<Int, Int>, c: Pair<Int, Int>, d: Pair<Int, Int>) =
        Geometry.segmentsProperlyIntersect(v(a), v(b), v(c), v(d))

    private fun v(p: Pair<Int, Int>) = Vec2(p.first.toDouble(), p.second.toDouble())

    @Test
    fun onlyCrossingsInsideBothSegmentsCount() {
        assertTrue("an X", crosses(0 to 0, 2 to 2, 0 to 2, 2 to 0))
        assertFalse("a shared endpoint", crosses(0 to 0, 2 to 2, 2 to 2, 4 to 0))
        assertFalse("parallel", crosses(0 to 0, 2 to 0, 0 to 1, 2 to 1))
        assertFalse("collinear and overlapping", crosses(0 to 0, 2 to 0, 1 to 0, 3 to 0))
        assertFalse("an end touching the other's middle", crosses(0 to 0, 2 to 0, 1 to 0, 1 to 2))
        // The lines y = x and y = 3 - x meet at (1.5, 1.5), beyond the ends of both segments.
        assertFalse("apart, though their lines cross", crosses(0 to 0, 1 to 1, 3 to 0, 2 to 1))
    }

    @Test
    fun crossIsPositiveCounterClockwiseAndDegenerateWhenCollinear() {
        // Going from (1,0) to (0,1) around the origin turns counterclockwise, so the sign is
        // positive; swapping them flips it.
        assertTrue(Geometry.cross(v(0 to 0), v(1 to 0), v(0 to 1)) > 0)
        assertTrue(Geometry.cross(v(0 to 0), v(0 to 1), v(1 to 0)) < 0)
        assertTrue(Geometry.isDegenerateTriangle(v(0 to 0), v(1 to 1), v(3 to 3)))
        assertFalse(Geometry.isDegenerateTriangle(v(0 to 0), v(1 to 0), v(0 to 1)))
    }
}
