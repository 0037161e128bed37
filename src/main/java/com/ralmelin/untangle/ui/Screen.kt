package com.ralmelin.untangle.ui

/** The app's destinations, named by AppRoot. */
internal enum class Screen { Home, Game, Settings }
