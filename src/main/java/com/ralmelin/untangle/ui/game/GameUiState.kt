package com.ralmelin.untangle.ui.game

/** The coarse head-up state of the game on screen. */
data class GameUiState(
    val mode: GameMode = GameMode.CLASSIC,
    val levelNumber: Int = 0,
    val zenDifficulty: ZenDifficulty? = null,
    val crossings: Int = 0,
    val totalEdges: Int = 0,
    val hintsRemaining: Int = 3,
    val moves: Int = 0,
    val elapsedSeconds: Int = 0,
    val isWon: Boolean = false,
    val isLoading: Boolean = true,
    val dailyStreak: Int = 0,
)
