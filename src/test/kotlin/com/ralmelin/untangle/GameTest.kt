/*
 * Plays the game through the board's touch input, starting from the home screen. It covers a
 * classic level from the first drag to the win and the next level, the daily streak, and Zen size
 * with a new puzzle after a win. It also covers a race between two starts, the hint and restart.
 * Expected crossing counts are recomputed with CrossingDetector from the view model's positions,
 * so the screen is checked against the engine rather than against fixed numbers.
 */
package com.ralmelin.untangle

import android.os.Looper
import android.view.HapticFeedbackConstants
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.ralmelin.untangle.engine.CrossingDetector
import com.ralmelin.untangle.engine.Vec2
import com.ralmelin.untangle.ui.game.ZenDifficulty
import java.time.Duration
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** The game's jobs, played through the board's touch input from the home screen. */
class GameTest : AppTestBase() {
    @Test
    fun classicLevelIsPlayedWonAndTheNextStored() {
        click("Play")
        waitForPuzzle()
        dragNode(0, Vec2(0.5, 0.5))
        // The count comes from recomputeAll on the positions left by the drag.
        val expected = CrossingDetector(vm.level!!.edges).recomputeAll(vm.nodePositions)
        rule.onNodeWithText("Crossings: $expected").assertExists()
        rule.onNodeWithText("Moves: 1").assertExists()
        assertTrue(sounds.wasResourcePlayed(R.raw.grab))
        // The grab plays both a sound and a clock-tick haptic, since a cleared store leaves both
        // settings on.
        assertEquals(HapticFeedbackConstants.CLOCK_TICK, lastHaptic())
        screenshot(rule.activity, "classic")

        // A drag that trades crossings at the same count moves the highlight with them.
        val edges = vm.level!!.edges
        // Gives a pair: the crossing count and the set of crossing edge indices.
        fun crossingsOf(pos: List<Vec2>) = CrossingDetector(edges).run { recomputeAll(pos) to crossingEdgeIndices() }
        val before = crossingsOf(vm.nodePositions)
        // There are 18 coordinates, from 1/20 + 0.013 = 0.063 up to 18/20 + 0.013 = 0.913.
        val grid = (1..18).map { it / 20.0 + 0.013 }
        // The search tries each node at each of the 18 × 18 grid points in turn. It keeps the
        // first move that leaves the count the same but changes which edges cross; first throws if
        // no such move exists.
        val (node, target) = vm.nodePositions.indices.flatMap { i -> grid.flatMap { x -> grid.map { i to Vec2(x, it) } } }
            .first { (i, t) -> crossingsOf(vm.nodePositions.toMutableList().apply { set(i, t) }).let { it.first == before.first && it.second != before.second } }
        dragNode(node, target)
        val after = crossingsOf(vm.nodePositions)
        assertEquals(before.first, after.first)
        // The highlighted set in the view model must match the detector's after the move.
        assertEquals(after.second, vm.crossingEdges.value)

        val drags = solve()
        waitForText("Level 1 solved!")
        // Moves are the drag to the centre, the trade drag, and every drag that solve made, the
        // winning one included.
        assertEquals("the winning drag is a move", 2 + drags, vm.uiState.value.moves)
        assertTrue(sounds.wasResourcePlayed(R.raw.win))
        click("Next level")
        waitForText("Level 2")
        // Storing the next level is asynchronous, hence the wait.
        rule.waitUntil(10_000) { runBlocking { settings.currentLevel.first() } == 2 }
    }

    @Test
    fun dailyWinRecordsTheStreakAndHomeShowsItDone() {
        click("Daily challenge")
        waitForPuzzle()
        solve()
        waitForText("Streak: 1")
        click("Back home")
        waitForText("Done today · streak 1")
    }

    @Test
    fun zenGivesAPuzzleOfTheChosenSizeAndANewOneAfterAWin() {
        click("Easy")
        waitForPuzzle()
        val first = vm.level!!
        // EASY allows 7 to 10 nodes.
        assertTrue(first.nodeCount in ZenDifficulty.EASY.minNodes..ZenDifficulty.EASY.maxNodes)
        rule.onNodeWithText("Zen · Easy").assertExists()
        solve()
        click("New puzzle")
        rule.waitUntil(10_000) { vm.level != first && !vm.uiState.value.isLoading }
        assertEquals(false, vm.uiState.value.isWon)

        // Play and then a Zen size, chosen before the first load lands: the game chosen last is
        // shown. Which load would land last is a race, so it is run several times.
        for (size in List(4) { listOf(ZenDifficulty.HARD, ZenDifficulty.MEDIUM) }.flatten()) {
            // Both calls run in one UI-thread task, so the second start follows the first with no
            // frame between them.
            rule.runOnUiThread { vm.startClassic(); vm.startZen(size) }
            // Three sleeps of 100 ms, each followed by idling, give both loads time to land before
            // the check.
            repeat(3) { Thread.sleep(100); rule.waitForIdle() }
            // Whichever load finishes last, the state must show the size chosen last; the list
            // runs HARD and MEDIUM four times each.
            assertEquals(size, vm.uiState.value.zenDifficulty)
        }
    }

    @Test
    fun hintMovesANodeToItsSolvedPlace() {
        click("Play")
        waitForPuzzle()
        val solved = vm.level!!.solvedPositions
        rule.onNodeWithContentDescription("Hint").performClick()
        // The hint count falls from its starting 3 to 2.
        rule.onNodeWithText("2").assertExists()
        rule.waitUntil(10_000) {
            // Each poll advances Robolectric's main looper by 50 ms, so the delayed work posted on
            // it runs.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            // The check needs exact equality: at least one node must sit exactly on its solved
            // position.
            solved.indices.any { vm.nodePositions[it] == solved[it] } && !vm.uiState.value.isLoading
        }
    }

    @Test
    fun restartPutsBackTheStartLayout() {
        click("Play")
        waitForPuzzle()
        val start = vm.level!!.startPositions
        dragNode(0, Vec2(0.5, 0.5))
        assertNotEquals(start, vm.nodePositions.toList())
        // Two seconds of looper time must show as 0:02 on the timer before restart resets it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        rule.onNodeWithText("0:02").assertExists()
        rule.onNodeWithContentDescription("Restart").performClick()
        rule.waitForIdle()
        // Restart must restore the start layout, zero the moves and reset the timer to 0:00.
        assertEquals(start, vm.nodePositions.toList())
        rule.onNodeWithText("Moves: 0").assertExists()
        rule.onNodeWithText("0:00").assertExists()
    }
}
