/*
 * Builds a Delaunay triangulation incrementally: points are inserted one by one into a huge
 * enclosing triangle, each insertion deletes the triangles whose circumcircle holds the new point
 * and joins that hole's boundary edges to it, and finally every triangle touching the enclosing
 * vertices is dropped before the remaining edges are collected as sorted index pairs.
 */
package com.ralmelin.untangle.engine

object Delaunay {
    /**
     * Returns Delaunay edges as (i, j) index pairs with i < j.
     * For < 2 points returns empty; for 2 points returns the single segment.
     */
    fun triangulate(points: List<Vec2>): Set<Pair<Int, Int>> {
        val n = points.size
        if (n < 2) return emptySet()
        if (n == 2) return setOf(0 to 1)

        var minX = Double.MAX_VALUE
        var minY = Double.MAX_VALUE
        var maxX = -Double.MAX_VALUE
        var maxY = -Double.MAX_VALUE
        for (p in points) {
            if (p.x < minX) minX = p.x
            if (p.y < minY) minY = p.y
            if (p.x > maxX) maxX = p.x
            if (p.y > maxY) maxY = p.y
        }

        val cx = (minX + maxX) / 2.0
        val cy = (minY + maxY) / 2.0
        // d is the larger side of the bounding box, floored at 1e-6 so that coincident points
        // still give a super-triangle of non-zero size.
        val d = maxOf(maxX - minX, maxY - minY).coerceAtLeast(1e-6)

        val all = ArrayList<Vec2>(n + 3)
        all.addAll(points)
        // These three vertices get indices n, n+1 and n+2 and lie far outside the box; for the box
        // [0,1]² they are (-19.5,-9.5), (20.5,-9.5) and (0.5,30.5).
        all.add(Vec2(cx - 20.0 * d, cy - 10.0 * d))
        all.add(Vec2(cx + 20.0 * d, cy - 10.0 * d))
        all.add(Vec2(cx, cy + 30.0 * d))

        var triangles = mutableListOf(Triangle(n, n + 1, n + 2))

        for (i in 0 until n) {
            val p = all[i]
            val bad = triangles.filter { t -> inCircumcircle(all[t.a], all[t.b], all[t.c], p) }
            // If no circumcircle test passes, p is never inserted and gets no edges.
            if (bad.isEmpty()) continue

            val edgeCount = HashMap<Pair<Int, Int>, Int>()
            for (t in bad) {
                for (e in listOf(edgeKey(t.a, t.b), edgeKey(t.b, t.c), edgeKey(t.c, t.a))) {
                    edgeCount[e] = (edgeCount[e] ?: 0) + 1
                }
            }
            // Edges counted once border the hole; edges shared by two bad triangles lie inside it
            // and disappear.
            val boundary = edgeCount.filter { it.value == 1 }.keys
            triangles = triangles.filter { it !in bad }.toMutableList()
            for ((u, v) in boundary) triangles.add(Triangle(u, v, i))
        }

        val edges = HashSet<Pair<Int, Int>>()
        for (t in triangles) {
            if (t.a >= n || t.b >= n || t.c >= n) continue // Drop super-triangle
            edges.add(edgeKey(t.a, t.b))
            edges.add(edgeKey(t.b, t.c))
            edges.add(edgeKey(t.c, t.a))
        }
        return edges
    }

    private fun edgeKey(u: Int, v: Int): Pair<Int, Int> = if (u < v) u to v else v to u

    private data class Triangle(val a: Int, val b: Int, val c: Int)

    private fun inCircumcircle(a: Vec2, b: Vec2, c: Vec2, p: Vec2): Boolean {
        /**
         * A degenerate triangle never reports that it contains a point.
         */
        if (Geometry.isDegenerateTriangle(a, b, c)) return false

        /**
         * The determinant's sign depends on winding, so the last two vertices are swapped unless
         * cross(a, b, c) is positive.
         */
        val (va, vb, vc) = if (Geometry.cross(a, b, c) > 0.0) {
            Triple(a, b, c)
        } else {
            Triple(a, c, b)
        }

        val ax = va.x - p.x
        val ay = va.y - p.y
        val bx = vb.x - p.x
        val by = vb.y - p.y
        val cx = vc.x - p.x
        val cy = vc.y - p.y

        val det = (ax * ax + ay * ay) * (bx * cy - cx * by) -
            (bx * bx + by * by) * (ax * cy - cx * ay) +
            (cx * cx + cy * cy) * (ax * by - bx * ay)
        /**
         * The 1e-9 margin makes points on or very near the circle count as outside.
         */
        return det > 1e-9
    }
}
