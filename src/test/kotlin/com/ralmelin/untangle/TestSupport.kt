package com.ralmelin.untangle

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.media.SoundPool
import android.os.Handler
import android.os.Looper
import android.view.PixelCopy
import android.view.ViewGroup
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ApplicationProvider
import com.ralmelin.untangle.data.SettingsRepository
import com.ralmelin.untangle.engine.Vec2
import com.ralmelin.untangle.ui.game.GameViewModel
import kotlinx.coroutines.runBlocking
import org.junit.Rule
import org.junit.rules.RuleChain
import org.junit.rules.TestRule
import org.junit.runner.RunWith
import org.junit.runners.model.Statement
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowSoundPool

/**
 * The app's one DataStore outlives each Robolectric test's Application, so every test clears it
 * first. It is private to SettingsRepository.kt, so it is reached through its JVM accessor.
 */
fun clearStoredSettings() = runBlocking {
    val context = ApplicationProvider.getApplicationContext<Context>()
    @Suppress("UNCHECKED_CAST")
    val store = Class.forName("com.ralmelin.untangle.data.SettingsRepositoryKt")
        .getMethod("access\$getDataStore", Context::class.java).invoke(null, context) as DataStore<Preferences>
    // Every key is removed, so each test starts from the app's defaults: level 1, no streak and
    // nothing solved.
    store.edit { it.clear() }
}

/** What [activity]'s window shows, copied with PixelCopy (Compose's captureToImage() never completes here). */
fun windowBitmap(activity: Activity): Bitmap {
    val decor = activity.window.decorView
    val bitmap = Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)
    // Int.MIN_VALUE marks "no callback yet", apart from SUCCESS and the error codes.
    var result = Int.MIN_VALUE
    PixelCopy.request(activity.window, bitmap, { result = it }, Handler(Looper.getMainLooper()))
    // The callback is posted to the main looper; without this idle, result is still unset and the
    // check fails.
    shadowOf(Looper.getMainLooper()).idle()
    check(result == PixelCopy.SUCCESS) { "PixelCopy failed: $result" }
    return bitmap
}

/** Robolectric's SoundPool shadow, keeping each pool that the app makes so that a test can ask what it played. */
@Implements(SoundPool::class)
class RecordingSoundPool : ShadowSoundPool() {
    /**
     * Every pool registers itself; the rule chain clears the list before each test, and [sounds]
     * reads the newest pool.
     */
    init { made += this }

    companion object {
        val made = mutableListOf<RecordingSoundPool>()
    }
}

/** Drives the real app through MainActivity, from a cleared store. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi", shadows = [RecordingSoundPool::class])
abstract class AppTestBase {
    val rule = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val chain: RuleChain = RuleChain.outerRule(TestRule { base, _ ->
        object : Statement() {
            override fun evaluate() {
                clearStoredSettings()
                RecordingSoundPool.made.clear()
                base.evaluate()
            }
        }
    }).around(rule)

    /**
     * The activity-scoped view model, the same instance that the app's screens use.
     */
    val vm: GameViewModel get() = ViewModelProvider(rule.activity)[GameViewModel::class.java]
    val settings: SettingsRepository get() = vm.settings
    val sounds: RecordingSoundPool get() = RecordingSoundPool.made.last()

    /** The last haptic that the game's view performed, or -1 for none. */
    fun lastHaptic(): Int {
        val content = rule.activity.findViewById<ViewGroup>(android.R.id.content)!!
        // Assumes the Compose view is the first child of the content view's first child.
        return shadowOf((content.getChildAt(0) as ViewGroup).getChildAt(0)).lastHapticFeedbackPerformed()
    }

    fun click(text: String) = rule.onNodeWithText(text).performClick()

    /**
     * Fails with a timeout if the text isn't shown within 10 seconds.
     */
    fun waitForText(text: String) = rule.waitUntil(10_000) {
        rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()
    }

    /** Waits until the view model holds a playable puzzle. */
    fun waitForPuzzle() = rule.waitUntil(10_000) { !vm.uiState.value.isLoading && vm.level != null }

    /** Drags node [i] to [to] (normalised) with the finger, as a player would. */
    fun dragNode(i: Int, to: Vec2) {
        val from = vm.nodePositions[i]
        rule.onNodeWithTag("board").performTouchInput {
            // Turns normalised positions into pixels of the board node, in the same way as the
            // canvas's place().
            val start = Offset((from.x * width).toFloat(), (from.y * height).toFloat())
            val end = Offset((to.x * width).toFloat(), (to.y * height).toFloat())
            // A single move past the slop is one drag, which the game counts as one move.
            down(start)
            moveTo(end)
            up()
        }
        rule.waitForIdle()
    }

    /** Drags each node to its solved place, until the puzzle is won; returns the number of drags. */
    fun solve(): Int {
        val solved = vm.level!!.solvedPositions
        var drags = 0
        for (i in solved.indices) {
            // Stops as soon as the puzzle is won, so later nodes may stay where they are.
            if (vm.uiState.value.isWon) break
            // Nodes already within 1e-6 of their solved place are skipped, so only real drags are
            // counted.
            if (vm.nodePositions[i].dist(solved[i]) > 1e-6) { dragNode(i, solved[i]); drags++ }
        }
        rule.waitUntil(10_000) { vm.uiState.value.isWon }
        return drags
    }
}
