/*
 * Builds untangle levels from a level number, a daily epoch day or custom settings, all passed to
 * generateInternal with a seeded Random, so equal inputs give equal levels. generateInternal
 * samples well-spread points and triangulates them with Delaunay. It keeps a random spanning tree
 * plus extra triangulation edges, then places the nodes on a circle in a shuffled order that
 * creates crossings. One Random instance is shared by sampling, jitter, pruning and scattering, so
 * changing the order or number of its draws changes every generated level.
 */
package com.ralmelin.untangle.engine

import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.roundToInt
import kotlin.math.sin
import kotlin.math.sqrt
import kotlin.random.Random

/** Generates solvable levels deterministically from a seed. */
object LevelGenerator {

    /**
     * Mixes the level number through a multiply and then xor-shift and multiply rounds, so
     * neighbouring levels get unrelated seeds while each level keeps a fixed seed.
     */
    fun seedFor(level: Int): Long {
        var z = level.toLong().toULong() * 0x9E3779B97F4A7C15uL
        z = (z xor (z shr 30)) * 0xBF58476D1CE4E5B9uL
        z = (z xor (z shr 27)) * 0x94D049BB133111EBuL
        return (z xor (z shr 31)).toLong()
    }

    /**
     * Adds three nodes every four levels: level 1 gives 6, level 10 gives 6 + 27/4 = 12, and from
     * level 36 on the count stays at 32.
     */
    fun nodeCountFor(level: Int): Int = (6 + ((level - 1) * 3) / 4).coerceAtMost(32)

    /**
     * Level 10 gives 0.65, and the 0.85 cap is reached at level 30.
     */
    fun keepFractionFor(level: Int): Double = (0.55 + level * 0.01).coerceAtMost(0.85)

    fun generate(level: Int): Level =
        generateInternal(
            seed = seedFor(level),
            v = nodeCountFor(level),
            keepFraction = keepFractionFor(level),
            levelNumber = level
        )

    /**
     * Out-of-range inputs are clamped rather than rejected, and custom levels carry level number
     * 0.
     */
    fun generateCustom(seed: Long, nodeCount: Int, keepFraction: Double): Level =
        generateInternal(seed, nodeCount.coerceIn(5, 32), keepFraction.coerceIn(0.4, 0.9), 0)

    /**
     * Uses the same mixing as seedFor, but the day is shifted by a fixed offset before mixing.
     */
    fun seedForDaily(epochDay: Long): Long {
        var z = (epochDay + 1_564_547_755L).toULong() * 0x9E3779B97F4A7C15uL
        z = (z xor (z shr 30)) * 0xBF58476D1CE4E5B9uL
        z = (z xor (z shr 27)) * 0x94D049BB133111EBuL
        return (z xor (z shr 31)).toLong()
    }

    private fun generateInternal(seed: Long, v: Int, keepFraction: Double, levelNumber: Int): Level {
        val rng = Random(seed)
        var points = samplePoints(v, rng)
        var delaunay = Delaunay.triangulate(points)
        // If the triangulation is too small or disconnected, jitter the points slightly and retriangulate.
        if (delaunay.size < v - 1 || !isConnected(delaunay.map { Edge(it.first, it.second) }, v)) {
            // Each coordinate moves by at most 1e-6, and only this one retry is made.
            points = points.map { Vec2(it.x + (rng.nextDouble() - 0.5) * 2e-6, it.y + (rng.nextDouble() - 0.5) * 2e-6) }
            delaunay = Delaunay.triangulate(points)
        }

        // Keep a random spanning tree plus extra Delaunay edges up to the target edge count.
        val edges = pruneEdges(delaunay, v, keepFraction, rng)

        // The sampled points are returned as the solved layout, and scatter supplies only the
        // scrambled starting positions.
        val positions = scatter(points, edges, rng)
        return Level(
            levelNumber,
            v,
            edges,
            points,
            positions
        )
    }

    /** Min-distance sampling keeps Delaunay from degenerating at small N. */
    private fun samplePoints(count: Int, rng: Random): List<Vec2> {
        val points = ArrayList<Vec2>(count)
        // Spacing shrinks as the count grows, for example about 0.286 for 6 points, and candidates
        // stay inside the 0.06 to 0.94 band.
        var minDist = 0.7 / sqrt(count.toDouble())
        var rejections = 0
        while (points.size < count) {
            val x = 0.06 + rng.nextDouble() * 0.88
            val y = 0.06 + rng.nextDouble() * 0.88
            val candidate = Vec2(x, y)
            if (points.all { it distSq candidate >= minDist * minDist }) {
                points.add(candidate)
                rejections = 0
            } else if (++rejections >= 200) {
                minDist *= 0.9
                rejections = 0
            }
        }
        return points
    }

    /** Places the nodes on a circle in a scrambled order so the start layout has crossings. */
    private fun scatter(solved: List<Vec2>, edges: List<Edge>, rng: Random): List<Vec2> {
        val v = solved.size
        val detector = CrossingDetector(edges)
        // For example, 16 edges want 2 crossings, and any graph with fewer than 16 edges wants 1.
        val wantedCrossings = maxOf(1, edges.size / 8)
        // Try random ring orders, keeping the one with the most crossings.
        var best: List<Vec2>? = null
        var bestCross = -1
        repeat(12) {
            val mapping = List(v) { it }.shuffled(rng)
            val positions = onCircle(mapping, v)
            val crosses = detector.recomputeAll(positions)
            if (crosses > bestCross) {
                bestCross = crosses
                best = positions
            }
            // Returns as soon as an order reaches the target; otherwise the best of the 12 orders
            // is used if it has any crossing.
            if (crosses >= wantedCrossings) return positions
        }
        if (bestCross >= 1) return best!!
        // No random order crossed: swap opposite ring slots one pair at a time until a crossing appears.
        val ring = List(v) { it }.shuffled(rng).toMutableList()
        // The swaps build on each other: each step exchanges slot i with slot i + v/2 on top of
        // the earlier swaps, and the first layout with a crossing is returned.
        for (i in 0 until v / 2) {
            val j = v / 2 + i
            val tmp = ring[i]; ring[i] = ring[j]; ring[j] = tmp
            val positions = onCircle(ring, v)
            if (detector.recomputeAll(positions) >= 1) return positions
        }
        return onCircle(ring, v)
    }

    /** Places node i on slot perm[i] of a circle around the centre. */
    private fun onCircle(perm: List<Int>, v: Int): List<Vec2> = List(v) { i ->
        val angle = 2.0 * PI * perm[i] / v
        // A radius of 0.42 around 0.5 keeps every position inside 0.08 to 0.92.
        Vec2(0.5 + 0.42 * cos(angle), 0.5 + 0.42 * sin(angle))
    }

    /**
     * Checks reachability from node 0 over undirected edges. The deque works as a stack, so the
     * search is depth-first, but only the visited count decides the result.
     */
    fun isConnected(edges: List<Edge>, nodeCount: Int): Boolean {
        if (nodeCount == 0) return true
        val adj = Array(nodeCount) { mutableListOf<Int>() }
        edges.forEach { adj[it.a].add(it.b); adj[it.b].add(it.a) }
        val seen = BooleanArray(nodeCount)
        val queue = ArrayDeque<Int>().apply { addLast(0); seen[0] = true }
        var count = 1
        while (!queue.isEmpty()) {
            val u = queue.removeLast()
            adj[u].forEach { if (!seen[it]) { seen[it] = true; count++; queue.addLast(it) } }
        }
        return count == nodeCount
    }

    private fun pruneEdges(
        delaunay: Set<Pair<Int, Int>>,
        nodeCount: Int,
        keepFraction: Double,
        rng: Random
    ): List<Edge> {
        val shuffled = delaunay.toList().shuffled(rng)
        // The target is keepFraction of the triangulation, at least nodeCount - 1, at most 3n - 6,
        // and no more than the edges available; for example, 6 nodes with 9 edges at 0.61 give
        // 5.49, which rounds to 5.
        val target = (shuffled.size * keepFraction).roundToInt()
            .coerceIn(nodeCount - 1, (3 * nodeCount - 6).coerceAtLeast(nodeCount - 1))
            .coerceAtMost(shuffled.size)
        val parent = IntArray(nodeCount) { it }
        val tree = ArrayList<Pair<Int, Int>>(nodeCount - 1)
        val rest = ArrayList<Pair<Int, Int>>()
        // Runs a Kruskal-style pass over the shuffled edges: an edge that joins two components
        // goes into the tree, and the rest become candidates for extra edges.
        for (e in shuffled) {
            val ra = find(parent, e.first); val rb = find(parent, e.second)
            if (ra != rb) { parent[ra] = rb; tree.add(e) } else rest.add(e)
        }
        // Extra edges are taken in shuffled order, and sorting by endpoints makes the output order
        // independent of the shuffle.
        return (tree + rest.take((target - tree.size).coerceAtLeast(0)))
            .map { Edge(it.first, it.second) }
            .sortedWith(compareBy({ it.a }, { it.b }))
    }

    /**
     * Finds the root first, then points each node on the path straight at it, which shortens later
     * lookups.
     */
    private fun find(parent: IntArray, x: Int): Int {
        var r = x
        while (parent[r] != r) r = parent[r]
        var c = x
        while (parent[c] != r) { val n = parent[c]; parent[c] = r; c = n }
        return r
    }
}
