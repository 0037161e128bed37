package com.ralmelin.untangle.ui.game

/**
 * One-shot feedback events that aren't state: the screen translates each into a sound + haptic
 * (haptics run off the screen's [android.view.View]; sound off [com.ralmelin.untangle.audio.SoundManager]).
 */
enum class GameEvent { Grab, Drop, Win }
