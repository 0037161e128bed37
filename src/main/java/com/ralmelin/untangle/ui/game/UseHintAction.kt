package com.ralmelin.untangle.ui.game

/** Bound reference to [GameViewModel.useHint]. */
internal class UseHintAction(private val receiver: GameViewModel) : () -> Unit
{
	// A named class rather than a lambda, keeping the view model as its only state.
	override fun invoke() = receiver.useHint()
}
