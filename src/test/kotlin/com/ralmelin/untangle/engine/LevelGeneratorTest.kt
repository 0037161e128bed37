/*
 * Checks that LevelGenerator builds repeatable, solvable levels for classic, daily and zen play,
 * each judged by assertPlayable, which uses CrossingDetector to count crossings.
 */
package com.ralmelin.untangle.engine

import com.ralmelin.untangle.ui.game.ZenDifficulty
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

// In Robolectric's sandbox: kotlin.random looks up android.os.Build, which fails outside it.
@RunWith(RobolectricTestRunner::class)
class LevelGeneratorTest {
    private fun crossings(level: Level, positions: List<Vec2>) = CrossingDetector(level.edges).recomputeAll(positions)

    /**
     * A playable level has a solved position for each node, a connected graph, no crossings when
     * solved and at least one crossing at the start.
     */
    private fun assertPlayable(level: Level) {
        assertEquals(level.nodeCount, level.solvedPositions.size)
        assertTrue(LevelGenerator.isConnected(level.edges, level.nodeCount))
        assertEquals(0, crossings(level, level.solvedPositions))
        assertTrue(crossings(level, level.startPositions) >= 1)
    }

    @Test
    fun aLevelIsTheSameEachTime() {
        assertEquals(LevelGenerator.generate(7), LevelGenerator.generate(7))
    }

    @Test
    fun classicLevelsGrowAndAreSolvable() {
        // Levels 36 and 80 both expect 32 nodes, so the count no longer grows between them.
        assertEquals(listOf(6, 9, 32, 32), listOf(1, 5, 36, 80).map { LevelGenerator.nodeCountFor(it) })
        for (n in 1..40) assertPlayable(LevelGenerator.generate(n))
    }

    @Test
    fun dailyAndZenLevelsAreSolvable() {
        for (day in 20_000L..20_004L) {
            // The node count is 14 + 3 × (day mod 5), so day 20_000 gives 14 and day 20_004 gives
            // 26.
            assertPlayable(LevelGenerator.generateCustom(LevelGenerator.seedForDaily(day), 14 + (day % 5).toInt() * 3, 0.75))
        }
        for (d in ZenDifficulty.entries) for (n in d.minNodes..d.maxNodes) {
            val level = LevelGenerator.generateCustom(n * 31L, n, d.keepFraction)
            assertEquals(n, level.nodeCount)
            assertPlayable(level)
        }
    }
}
