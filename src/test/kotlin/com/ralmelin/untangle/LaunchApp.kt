package com.ralmelin.untangle

import android.graphics.Bitmap
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * Not a test: the game's start under Robolectric, which stands in for the device. Launches
 * MainActivity and saves what it shows to target/screenshots/launch.png.
 *   mvn -B test -Dtest=LaunchApp   (the name keeps it out of the default *Test run)
 * The Compose rule drives the frames: on Robolectric's own Choreographer the background's
 * endless drift never lets the main looper idle.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class LaunchApp {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun launch() {
        // The Compose clock drives these two seconds of frames, so waitForIdle can return despite
        // the endless background drift.
        rule.mainClock.advanceTimeBy(2_000)
        rule.waitForIdle()
        screenshot(rule.activity, "launch")
    }
}

/** Saves [activity]'s window to target/screenshots/[name].png. */
fun screenshot(activity: android.app.Activity, name: String) {
    // The path has a directory, so parentFile is never null. mkdirs does nothing if the directory
    // already exists.
    val out = File("target/screenshots/$name.png").apply { parentFile!!.mkdirs() }
    // PNG is lossless, so the quality of 100 is ignored.
    out.outputStream().use { windowBitmap(activity).compress(Bitmap.CompressFormat.PNG, 100, it) }
    println("Screenshot: ${out.absolutePath}")
}
