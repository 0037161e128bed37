/*
 * Checks CrossingDetector's per-node update against a full recount: after each of 200 random
 * moves, a fresh detector recomputes from the same positions, and both the count and the crossing
 * edge indices must match.
 */
package com.ralmelin.untangle.engine

import kotlin.random.Random
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

// In Robolectric's sandbox: kotlin.random looks up android.os.Build, which fails outside it.
@RunWith(RobolectricTestRunner::class)
class CrossingDetectorTest {
    @Test
    fun movingOneNodeGivesWhatAFullRecountGives() {
        val level = LevelGenerator.generate(20)
        val incremental = CrossingDetector(level.edges)
        val positions = level.startPositions.toMutableList()
        incremental.recomputeAll(positions)
        val rng = Random(1)
        repeat(200) {
            val v = rng.nextInt(level.nodeCount)
            // A move goes either to the node's solved spot or to a random point in [0, 1) on each
            // axis.
            positions[v] = if (rng.nextBoolean()) level.solvedPositions[v] else Vec2(rng.nextDouble(), rng.nextDouble())
            val count = incremental.updateForNode(v, positions)
            val full = CrossingDetector(level.edges)
            assertEquals(full.recomputeAll(positions), count)
            assertEquals(full.crossingEdgeIndices(), incremental.crossingEdgeIndices())
        }
    }
}
