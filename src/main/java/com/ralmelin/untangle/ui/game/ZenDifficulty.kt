package com.ralmelin.untangle.ui.game

/** Zen puzzle sizes: a node count picked in [minNodes]..[maxNodes] and the share of edges kept. */
enum class ZenDifficulty(val minNodes: Int, val maxNodes: Int, val keepFraction: Double) {
    /**
     * The node ranges are inclusive; the Zen test checks node counts against them.
     */
    EASY(7, 10, 0.6),
    MEDIUM(12, 18, 0.7),
    HARD(20, 28, 0.8),
}
