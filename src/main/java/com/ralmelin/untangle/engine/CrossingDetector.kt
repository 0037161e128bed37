package com.ralmelin.untangle.engine

/**
 * Proper-crossing detection for every pair of edges that shares no endpoint
 * (adjacent edges share a vertex and never count). Built once over a fixed edge
 * list; all coordinates are passed in. After a single node moves, only the
 * edges incident to that node are re-tested.
 */
class CrossingDetector(private val edges: List<Edge>) {
    private val incidentEdges: Map<Int, IntArray> = run {
        val map = HashMap<Int, MutableList<Int>>()
        for ((i, e) in edges.withIndex()) {
            map.getOrPut(e.a) { mutableListOf() }.add(i)
            map.getOrPut(e.b) { mutableListOf() }.add(i)
        }
        map.mapValues { it.value.toIntArray() }
    }

    private val crossing = HashSet<Long>()
    private val edgeCrossCount = IntArray(edges.size)

    val crossingCount: Int get() = crossing.size

    fun isEdgeCrossing(edgeIndex: Int): Boolean = edgeCrossCount[edgeIndex] > 0

    fun crossingEdgeIndices(): Set<Int> {
        val out = HashSet<Int>()
        for (i in edges.indices) if (edgeCrossCount[i] > 0) out += i
        return out
    }

    fun nodesInvolvedInCrossings(): Set<Int> {
        val out = HashSet<Int>()
        for (i in edges.indices) {
            if (edgeCrossCount[i] > 0) {
                out += edges[i].a
                out += edges[i].b
            }
        }
        return out
    }

    /** Full pairwise rebuild. Returns the crossing count. */
    fun recomputeAll(pos: List<Vec2>): Int {
        crossing.clear()
        edgeCrossCount.fill(0)
        for (i in edges.indices) {
            for (j in i + 1 until edges.size) {
                if (!edges[i].sharesEndpoint(edges[j])) {
                    if (test(i, j, pos)) addPair(i, j)
                }
            }
        }
        return crossing.size
    }

    /**
     * Re-evaluate only the edges incident to a moved node, against every other
     * disjoint edge. Returns the crossing count.
     */
    fun updateForNode(v: Int, pos: List<Vec2>): Int {
        // A node with no edges cannot change any crossing, so the cached count is returned
        // unchanged.
        val incident = incidentEdges[v] ?: return crossing.size
        // Remove stale pairs for the moved node, then re-test them.
        for (e in incident) {
            if (edgeCrossCount[e] != 0) {
                // Filtered into a separate list because removing while iterating the set would
                // fail.
                val stale = crossing.filter { key ->
                    unpackA(key) == e || unpackB(key) == e
                }
                // Stale pairs must be removed first so that the counts of the untouched partner
                // edges drop before re-testing.
                for (key in stale) removePair(unpackA(key), unpackB(key))
            }
        }
        for (e in incident) {
            for (o in edges.indices) {
                if (o == e || edges[e].sharesEndpoint(edges[o])) continue
                val key = key(e, o)
                // A pair between two incident edges of v is met twice; this skip keeps it from
                // being tested again.
                if (key in crossing) continue
                if (test(e, o, pos)) addPair(e, o)
            }
        }
        return crossing.size
    }

    private fun test(i: Int, j: Int, pos: List<Vec2>): Boolean {
        val ei = edges[i]
        val ej = edges[j]
        return Geometry.segmentsProperlyIntersect(pos[ei.a], pos[ei.b], pos[ej.a], pos[ej.b])
    }

    private fun key(e1: Int, e2: Int): Long {
        val s = minOf(e1, e2)
        val l = maxOf(e1, e2)
        // The smaller index goes in the high half, so (3, 7) and (7, 3) both give 3 shl 32 or 7;
        // indices are taken as non-negative.
        return (s.toLong() shl 32) or l.toLong()
    }

    private fun unpackA(key: Long): Int = (key ushr 32).toInt()
    private fun unpackB(key: Long): Int = (key and 0xffffffffL).toInt()

    private fun addPair(i: Int, j: Int) {
        // Counts change only when the pair is new, so each edge count matches its pairs in the
        // set.
        if (crossing.add(key(i, j))) {
            edgeCrossCount[i]++
            edgeCrossCount[j]++
        }
    }

    private fun removePair(i: Int, j: Int) {
        if (crossing.remove(key(i, j))) {
            edgeCrossCount[i]--
            edgeCrossCount[j]--
        }
    }
}
