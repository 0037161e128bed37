/*
 * Drives MainActivity end to end under Robolectric, each test starting from cleared settings
 * through AppTestBase. It covers the home screen's texts, and settings writes together with their
 * effect on theme colour, sound and haptics. It also checks that the background glow changes
 * smoothly across a span of frames, and that both back paths return home. Stored values are read
 * straight from the repository; theme colours are checked from window pixels.
 */
package com.ralmelin.untangle

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.graphics.toArgb
import com.ralmelin.untangle.engine.Vec2
import com.ralmelin.untangle.ui.theme.GamePalettes
import kotlin.math.abs
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** The app's root, home, settings and back, through MainActivity. */
class AppTest : AppTestBase() {
    @Test
    fun homeShowsTheGameAndItsWaysIn() {
        // Waiting for "Level 1" means the stored level has been read before the other texts are
        // checked.
        waitForText("Level 1")
        for (text in listOf("Untangle", "Drag the dots until no lines cross", "Play", "Daily challenge",
            "One new puzzle every day", "Easy", "Medium", "Hard", "Puzzles solved: 0", "Settings")) {
            rule.onNodeWithText(text).assertIsDisplayed()
        }
    }

    @Test
    fun settingsAreStoredAndTakeEffect() {
        click("Settings")
        click("Sound")
        click("Haptics")
        // The switch rows are toggleable, not selectable, so the swatches are the only selectable
        // nodes and index 2 is palette 2.
        rule.onAllNodes(isSelectable())[2].performClick()
        // The write runs in a coroutine, so the test waits until the store holds 2 before
        // checking.
        rule.waitUntil(10_000) { runBlocking { settings.themeId.first() } == 2 }
        rule.onAllNodes(isSelectable())[2].assertIsSelected()
        // One click each turned the default true to false.
        assertFalse(runBlocking { settings.soundEnabled.first() })
        assertFalse(runBlocking { settings.hapticsEnabled.first() })

        rule.onNodeWithContentDescription("Back").performClick()
        rule.waitForIdle()
        // The top-left pixel is compared with palette 2's bgTop, allowing 6 per colour channel.
        val top = windowBitmap(rule.activity).getPixel(1, 1)
        val expected = GamePalettes[2].bgTop.toArgb()
        assertTrue("theme colours", sameColour(top, expected, 6))
        click("Play")
        waitForPuzzle()
        // With both settings off, the drag still counts as a move, but the grab sound must not
        // play and no haptic may be performed.
        dragNode(0, Vec2(0.5, 0.5))
        assertEquals(1, vm.uiState.value.moves)
        assertFalse(sounds.wasResourcePlayed(R.raw.grab))
        assertEquals("no haptic", -1, lastHaptic())
    }

    @Test
    fun backgroundGlowDoesNotHopWhenItsTurnRestarts() {
        rule.mainClock.autoAdvance = false // the test rule stops endless animations begun while it advances
        click("Settings")
        // The test advances to 23.9 s, then steps 20 single frames. Two neighbouring frames at
        // pixel (1200, 200) may differ by at most 2 per channel, and a failure reports the clock
        // time.
        rule.mainClock.advanceTimeBy(23_900)
        var last = windowBitmap(rule.activity).getPixel(1200, 200)
        repeat(20) {
            rule.mainClock.advanceTimeByFrame()
            val now = windowBitmap(rule.activity).getPixel(1200, 200)
            assertTrue("glow hop at ${rule.mainClock.currentTime}", sameColour(now, last, 2))
            last = now
        }
    }

    /** Whether [a] and [b] differ by at most [tolerance] in each of red, green and blue. */
    private fun sameColour(a: Int, b: Int, tolerance: Int) =
        listOf(16, 8, 0).all { abs((a shr it and 255) - (b shr it and 255)) <= tolerance }

    @Test
    fun backReturnsHomeByButtonAndBySystemBack() {
        // The same round trip is checked from the settings screen and from the game screen.
        for (way in listOf("Settings", "Play")) {
            click(way)
            rule.onNodeWithContentDescription("Back").performClick()
            waitForText("Puzzles solved: 0")
            click(way)
            rule.waitForIdle()
            // System back runs on the UI thread through the activity's dispatcher, the path a
            // device back gesture takes.
            rule.runOnUiThread { rule.activity.onBackPressedDispatcher.onBackPressed() }
            waitForText("Puzzles solved: 0")
            // The unmerged tree is searched so that a "Back" text inside a merged node would still
            // be found.
            assertEquals(0, rule.onAllNodesWithText("Back", useUnmergedTree = true).fetchSemanticsNodes().size)
        }
    }
}
