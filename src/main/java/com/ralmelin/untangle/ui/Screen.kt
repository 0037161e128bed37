package com.ralmelin.untangle.ui

/**
 * Private to this file, so only code in Screen.kt can name these destinations.
 */
private enum class Screen { Home, Game, Settings }
