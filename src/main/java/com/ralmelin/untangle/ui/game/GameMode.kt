package com.ralmelin.untangle.ui.game

/** The active puzzle flavour. */
enum class GameMode { CLASSIC, DAILY, ZEN }
