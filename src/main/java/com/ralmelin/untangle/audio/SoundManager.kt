/*
 * Plays three short game sound effects from one SoundPool: clips load at construction, each play
 * call is dropped while enabled is false, and release frees the pool.
 */
package com.ralmelin.untangle.audio

import android.content.Context
import android.media.AudioAttributes
import android.media.SoundPool
import com.ralmelin.untangle.R

/** Low-latency SoundPool sound effects. */
class SoundManager(context: Context) {
    /** Whether sounds should play. */
    var enabled: Boolean = true

    private val soundPool = SoundPool.Builder()
        .setMaxStreams(3)
        .setAudioAttributes(
            AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_GAME)
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .build()
        )
        .build()

    /**
     * load is asynchronous, so a play made before loading ends may be silent.
     */
    private val grabId = soundPool.load(context, R.raw.grab, 1)
    private val dropId = soundPool.load(context, R.raw.drop, 1)
    private val winId = soundPool.load(context, R.raw.win, 1)

    fun playGrab() = play(grabId, 0.5f)

    fun playDrop() = play(dropId, 0.6f)

    fun playWin() = play(winId, 0.9f)

    private fun play(id: Int, volume: Float) {
        if (!enabled) return
        // Same volume on both channels, priority 1, no loop and normal rate.
        soundPool.play(id, volume, volume, 1, 0, 1f)
    }

    fun release() = soundPool.release()
}
