/*
 * Derives a GameMode key from each GameSpec subtype through an exhaustive when.
 */
package com.ralmelin.untangle.ui.game

/** The active puzzle flavour. */
enum class GameMode { CLASSIC, DAILY, ZEN }

val GameSpec.mode: GameMode
    get() = when (this)
    {
        is GameSpec.Classic -> GameMode.CLASSIC
        is GameSpec.Daily -> GameMode.DAILY
        is GameSpec.Zen -> GameMode.ZEN
    }
