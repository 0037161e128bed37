/*
 * Hosts the app's screens and switches between them with a single saved screen value that every
 * callback sets. Home, game and settings all share one GameViewModel, so a mode picked on the home
 * screen is started on that model before the switch to the game screen. The theme and the
 * home-screen stats come from settings flows on the model. A single sound player is created here,
 * passed to the game screen and released when this root leaves composition.
 */
package com.ralmelin.untangle.ui

import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.togetherWith
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.ralmelin.untangle.audio.SoundManager
import com.ralmelin.untangle.ui.game.GameScreen
import com.ralmelin.untangle.ui.game.GameViewModel
import com.ralmelin.untangle.ui.home.HomeScreen
import com.ralmelin.untangle.ui.settings.SettingsScreen
import com.ralmelin.untangle.ui.theme.UntangleTheme

/**
 * Owns the tiny sub-screen navigation (home / game / settings) and the shared game ViewModel.
 * Crossfades between the three surfaces.
 */
@Composable
fun AppRoot(viewModel: GameViewModel = viewModel()) {
    // The current screen is kept in saved state, so it survives activity recreation; it starts on
    // Home.
    var screen by rememberSaveable { mutableStateOf(Screen.Home) }
    val state by viewModel.uiState.collectAsStateWithLifecycle()
    val context = LocalContext.current
    val sound = remember { SoundManager(context.applicationContext) }

    // Until each settings flow emits, these initial values apply; with dailyDay at -1, the daily
    // puzzle shows as not done today.
    val themeId by viewModel.settings.themeId.collectAsStateWithLifecycle(initialValue = 0)
    val dailyDay by viewModel.settings.dailyLastDay.collectAsStateWithLifecycle(initialValue = -1L)
    val dailyStreak by viewModel.settings.dailyStreak.collectAsStateWithLifecycle(initialValue = 0)
    val totalSolved by viewModel.settings.totalSolved.collectAsStateWithLifecycle(initialValue = 0)

    // A Unit key runs this once when the root enters composition, not on every recomposition.
    LaunchedEffect(Unit) { viewModel.initialize() }
    // Releasing the sound player here ties its lifetime to the remembered instance created above.
    DisposableEffect(Unit) { onDispose { sound.release() } }

    // System back from game/settings returns home instead of exiting the app.
    BackHandler(enabled = screen != Screen.Home) { screen = Screen.Home }

    // Changing themeId in settings re-themes every screen, because the theme wraps the whole
    // content.
    UntangleTheme(themeId) {
        AnimatedContent(
            targetState = screen,
            transitionSpec = { fadeIn() togetherWith fadeOut() },
            label = "screens",
        ) { s ->
            when (s) {
                // A level number of 0 or below is shown as 1. Each mode button starts its mode on
                // the model before switching to the game screen.
                Screen.Home -> HomeScreen(
                    levelNumber = state.levelNumber.coerceAtLeast(1),
                    dailyStreak = dailyStreak,
                    dailyDoneToday = dailyDay == viewModel.todayEpochDay(),
                    totalSolved = totalSolved,
                    onClassic = { viewModel.startClassic(); screen = Screen.Game },
                    onDaily = { viewModel.startDaily(); screen = Screen.Game },
                    onZen = { d -> viewModel.startZen(d); screen = Screen.Game },
                    onSettings = { screen = Screen.Settings },
                )
                // Both back and exit lead home; the game state stays in the shared model.
                Screen.Game -> GameScreen(
                    viewModel = viewModel,
                    soundManager = sound,
                    onBack = { screen = Screen.Home },
                    onExitToHome = { screen = Screen.Home },
                )
                // Settings gets the same settings object this root collects, so its edits flow
                // back into the theme and stats above.
                Screen.Settings -> SettingsScreen(
                    settings = viewModel.settings,
                    onBack = { screen = Screen.Home },
                )
            }
        }
    }
}
