package com.ralmelin.untangle.ui.game

/**
 * The full configuration for one puzzle instance ([mode] gives its flavour). The three subtypes
 * mirror the three flavours the app offers (see [GameMode] for just the key): [Classic] levels by
 * number, [Daily] by epoch day, [Zen] a difficulty plus a seed.
 */
sealed interface GameSpec
{
    /** A classic level by its number. */
    data class Classic(val level: Int) : GameSpec

    /** The daily puzzle, keyed by its epoch day. */
    data class Daily(val epochDay: Long) : GameSpec

    /** A Zen puzzle of the requested difficulty and seed. */
    data class Zen(val difficulty: ZenDifficulty, val seed: Long) : GameSpec
}
