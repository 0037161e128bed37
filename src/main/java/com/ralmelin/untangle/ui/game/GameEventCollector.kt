package com.ralmelin.untangle.ui.game

import android.os.Build
import android.view.HapticFeedbackConstants
import android.view.View
import androidx.compose.runtime.State
import com.ralmelin.untangle.audio.SoundManager
import kotlinx.coroutines.flow.FlowCollector

/**
 * Translates each [GameEvent] into its sound via [SoundManager] and haptic so the screen body stays
 * declarative. Grab gets a context click, drop a clock tick, and a win a confirm on Android 11+
 * (a long press before that). All gated by the user's haptics setting (read live through a
 * [State] so an in-flight collector honors a toggle change without restarting).
 */
internal class GameEventCollector(
	private val soundManager: SoundManager, private val view: View,
	private val hapticsEnabled: State<Boolean>
) : FlowCollector<GameEvent>
{
	/**
	 * Sound always plays; only the haptic depends on the setting, read at each event.
	 */
	override suspend fun emit(event: GameEvent) = when (event)
	{
		GameEvent.Grab -> {
			soundManager.playGrab()
			if (hapticsEnabled.value)
			{
				view.performHapticFeedback(HapticFeedbackConstants.CONTEXT_CLICK)
			}

			// Each branch ends in Unit so the when expression has the Unit type that emit must
			// return.
			Unit
		}

		GameEvent.Drop -> {
			soundManager.playDrop()
			if (hapticsEnabled.value)
			{
				view.performHapticFeedback(HapticFeedbackConstants.CLOCK_TICK)
			}

			Unit
		}

		GameEvent.Win -> {
			soundManager.playWin()
			if (hapticsEnabled.value)
			{
				// CONFIRM exists only from API 30 (R), so older devices fall back to LONG_PRESS.
				val win = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
					HapticFeedbackConstants.CONFIRM
				else HapticFeedbackConstants.LONG_PRESS
				view.performHapticFeedback(win)
			}

			Unit
		}
	}
}
