package com.ralmelin.untangle.engine

/**
 * A puzzle level: its [edges], the [solvedPositions] of its nodes and the
 * [startPositions] the level begins from.
 */
data class Level(
    val levelNumber: Int,
    val nodeCount: Int,
    val edges: List<Edge>,
    val solvedPositions: List<Vec2>,
    val startPositions: List<Vec2>,
)
