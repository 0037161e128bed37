package com.ralmelin.untangle

import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import android.view.PixelCopy
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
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
        rule.mainClock.advanceTimeBy(2_000)
        rule.waitForIdle()
        screenshot(rule.activity, "launch")
    }
}

/** Copies [activity]'s window into target/screenshots/[name].png (captureToImage() never completes here). */
fun screenshot(activity: android.app.Activity, name: String) {
    val decor = activity.window.decorView
    val bitmap = Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)
    var result = Int.MIN_VALUE
    PixelCopy.request(activity.window, bitmap, { result = it }, Handler(Looper.getMainLooper()))
    shadowOf(Looper.getMainLooper()).idle()
    check(result == PixelCopy.SUCCESS) { "PixelCopy failed: $result" }
    val out = File("target/screenshots/$name.png").apply { parentFile!!.mkdirs() }
    out.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    println("Screenshot: ${out.absolutePath}")
}
