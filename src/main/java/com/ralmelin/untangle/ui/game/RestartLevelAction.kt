/*
 * Wraps a GameViewModel as a no-argument function that restarts its level.
 */
package com.ralmelin.untangle.ui.game

/** Bound reference to [GameViewModel.restartLevel]. */
internal class RestartLevelAction(private val receiver: GameViewModel) : () -> Unit
{
	override fun invoke() = receiver.restartLevel()
}
