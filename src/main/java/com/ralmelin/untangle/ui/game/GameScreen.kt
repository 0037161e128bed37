/*
 * Draws the in-game screen. It collects the view model's UI state and the sound and haptics
 * settings, and passes one-shot game events to a GameEventCollector along with the sound manager
 * and the current view. It then lays out a top bar, the puzzle canvas and a win overlay stacked
 * over the canvas. State flows one way from viewModel.uiState into every child composable, and
 * user actions flow back through the back, hint, restart and win-button callbacks. On a win, daily
 * puzzles leave through onExitToHome, while the other modes hand the action to the view model.
 */
package com.ralmelin.untangle.ui.game

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.spring
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.scaleIn
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.PlayArrow
import androidx.compose.material3.Badge
import androidx.compose.material3.BadgedBox
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.ralmelin.untangle.audio.SoundManager
import com.ralmelin.untangle.ui.components.GradientBackground
import com.ralmelin.untangle.ui.theme.LocalGamePalette
import com.ralmelin.untangle.R

@Composable
fun GameScreen(
    viewModel: GameViewModel,
    soundManager: SoundManager,
    onBack: () -> Unit,
    onExitToHome: () -> Unit,
) {
    // Delegated with by, so every read of state goes through the lifecycle-aware State and
    // recomposes whoever reads it; collection pauses while the lifecycle is below STARTED.
    val state by viewModel.uiState.collectAsStateWithLifecycle()
    // Kept as the State holder rather than delegated, so the collector gets the object itself and
    // can read its current value per event; it reports true until the settings flow emits.
    val hapticsEnabled = viewModel.settings.hapticsEnabled.collectAsStateWithLifecycle(initialValue = true)
    // Defaults to true until the stored setting arrives, so sound starts enabled on first
    // composition.
    val soundEnabled by viewModel.settings.soundEnabled.collectAsStateWithLifecycle(initialValue = true)
    val view = LocalView.current

    // Keeps the sound manager's switch in sync with the live sound setting.
    LaunchedEffect(soundEnabled) { soundManager.enabled = soundEnabled }

    // Single collector for the screen's lifetime; the haptics setting is read
    // live per event so the collector doesn't need to re-key.
    LaunchedEffect(Unit) {
        // The state is read on each event, so a haptics toggle takes effect without restarting
        // the collector; the view is captured once, which holds because LocalView does not change
        // while the screen is composed.
        viewModel.events.collect(GameEventCollector(soundManager, view, hapticsEnabled))
    }

    // Includes isLoading so a reload of the same mode/level/difficulty still
    // yields a new key.
    val canvasKey = "${state.mode}-${state.levelNumber}-${state.zenDifficulty}-${state.isLoading}"

    GradientBackground {
        Column(
            Modifier.fillMaxSize(),
            horizontalAlignment = Alignment.Start,
        ) {
            GameTopBar(
                state = state,
                onBack = onBack,
                onHint = UseHintAction(viewModel),
                onRestart = RestartLevelAction(viewModel),
            )

            // weight(1f) gives this Box all height left under the top bar; only the navigation-bar
            // inset is applied here because GameTopBar already pads for the status bar, so each
            // inset is consumed once.
            Box(
                Modifier
                    .weight(1f)
                    .windowInsetsPadding(WindowInsets.navigationBars),
                contentAlignment = Alignment.TopStart,
            ) {
                // The canvas and the overlay share one Box, and the overlay is declared second so
                // it draws above the canvas.
                GameCanvas(
                    viewModel,
                    canvasKey,
                    state.isWon,
                )
                // state is read through its delegate when the button is clicked, so the branch
                // uses the mode current at click time; this routing matches the labels chosen in
                // winButtonLabel.
                WinOverlay(
                    visible = state.isWon,
                    state = state,
                    onPrimary = {
                        if (state.mode == GameMode.DAILY) onExitToHome() else viewModel.winPrimaryAction()
                    },
                )
            }
        }
    }
}

/**
 * Minutes are not wrapped into hours, so 125 gives "2:05" and 3725 gives "62:05"; %02d pads the
 * seconds to two digits.
 */
private fun formatTime(seconds: Int): String {
    val m = seconds / 60
    val s = seconds % 60
    return "%d:%02d".format(m, s)
}

@Composable
private fun GameTopBar(
    state: GameUiState,
    onBack: () -> Unit,
    onHint: () -> Unit,
    onRestart: () -> Unit,
) {
    // Palette for the success, warn and secondary-text colours, supplied through a composition
    // local by the surrounding theme.
    val p = LocalGamePalette.current
    Column(
        Modifier
            .fillMaxWidth()
            .windowInsetsPadding(WindowInsets.statusBars)
            .padding(horizontal = 8.dp, vertical = 4.dp),
    ) {
        // The back button and title column sit at the start, and the weighted inner Row takes the
        // remaining width so its End arrangement pushes the hint and restart buttons to the right
        // edge.
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
            IconButton(onClick = onBack, content = GameScreenIcons.backIcon)
            Column(Modifier.padding(start = 4.dp)) {
                Text(titleFor(state), style = MaterialTheme.typography.titleMedium)
                // Green-style success colour only when crossings is exactly 0, the solved
                // condition; any positive count uses the warn colour.
                Text(
                    stringResource(R.string.crossings_n, state.crossings),
                    color = if (state.crossings == 0) p.success else p.warn,
                    fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.bodyLarge,
                )
            }
            Row(
                Modifier.weight(1f),
                horizontalArrangement = Arrangement.End,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Enabled only while hints remain and the level is unsolved, and the icon tint
                // below repeats the same test so a disabled button also looks greyed out; the
                // badge checks only the hint count, so it still shows after a win.
                IconButton(onClick = onHint, enabled = state.hintsRemaining > 0 && !state.isWon) {
                    BadgedBox(
                        badge = {
                            if (state.hintsRemaining > 0) {
                                Badge { Text(state.hintsRemaining.toString()) }
                            }
                        },
                    ) {
                        Icon(
                            painter = painterResource(R.drawable.ic_hint),
                            contentDescription = stringResource(R.string.hint),
                            tint = if (state.hintsRemaining > 0 && !state.isWon)
                                MaterialTheme.colorScheme.secondary
                            else p.textSecondary,
                        )
                    }
                }
                // Restart is blocked while a level is loading, which stops a second reload from
                // being started mid-load.
                IconButton(onClick = onRestart, enabled = !state.isLoading, content = GameScreenIcons.restartIcon)
            }
        }
        // The 52.dp start padding indents the moves and time row past the back button, so it lines
        // up under the title rather than at the screen edge.
        Row(
            Modifier
                .fillMaxWidth()
                .padding(start = 52.dp, top = 2.dp),
            horizontalArrangement = Arrangement.spacedBy(18.dp),
            verticalAlignment = Alignment.Top,
        ) {
            StatChip(stringResource(R.string.moves_n, state.moves))
            StatChip(formatTime(state.elapsedSeconds))
        }
    }
}

@Composable
private fun StatChip(text: String) {
    Text(
        text,
        color = LocalGamePalette.current.textSecondary,
        style = MaterialTheme.typography.bodyLarge,
    )
}

/**
 * For ZEN, the difficulty enum name is lowercased and then capitalised, so a constant named MEDIUM
 * would read "Medium"; a null difficulty passes an empty string into the format.
 */
@Composable
private fun titleFor(state: GameUiState): String = when (state.mode) {
    GameMode.CLASSIC -> stringResource(R.string.level_n, state.levelNumber)
    GameMode.DAILY -> stringResource(R.string.daily_challenge)
    GameMode.ZEN -> stringResource(
        R.string.zen_n,
        state.zenDifficulty?.name?.lowercase()?.replaceFirstChar { it.uppercase() } ?: "",
    )
}

/**
 * Two nested AnimatedVisibility blocks share the same flag: the outer fades the dark 45% scrim,
 * and the inner pops the card from scale 0 with a bouncy spring plus fade. On hide, the outer
 * fade-out removes everything together.
 */
@Composable
private fun WinOverlay(
    visible: Boolean,
    state: GameUiState,
    onPrimary: () -> Unit,
) {
    val p = LocalGamePalette.current
    AnimatedVisibility(visible = visible, enter = fadeIn(), exit = fadeOut()) {
        Box(Modifier
            .fillMaxSize()
            .background(Color.Black.copy(alpha = 0.45f)),
            contentAlignment = Alignment.Center,
        ) {
            AnimatedVisibility(
                visible = visible,
                enter = scaleIn(
                    initialScale = 0f,
                    animationSpec = spring(dampingRatio = Spring.DampingRatioMediumBouncy),
                ) + fadeIn(),
            ) {
                Surface(
                    modifier = Modifier.padding(32.dp),
                    shape = RoundedCornerShape(28.dp),
                    color = MaterialTheme.colorScheme.surface,
                    tonalElevation = 6.dp,
                ) {
                    Column(
                        modifier = Modifier.padding(horizontal = 36.dp, vertical = 28.dp),
                        horizontalAlignment = Alignment.CenterHorizontally,
                        verticalArrangement = Arrangement.spacedBy(10.dp),
                    ) {
                        // Emoji shown as plain text, with no string resource.
                        Text("🎉", style = MaterialTheme.typography.displayMedium)
                        Text(winTitleFor(state), style = MaterialTheme.typography.headlineMedium, color = p.success)
                        Row(horizontalArrangement = Arrangement.spacedBy(20.dp), verticalAlignment = Alignment.Top) {
                            Text(
                                stringResource(R.string.moves_n, state.moves),
                                color = p.textSecondary,
                                style = MaterialTheme.typography.bodyLarge,
                            )
                            Text(
                                formatTime(state.elapsedSeconds),
                                color = p.textSecondary,
                                style = MaterialTheme.typography.bodyLarge,
                            )
                        }
                        // The streak line appears only for daily wins with a streak above 0, so a
                        // zero streak and the other modes show nothing here.
                        if (state.mode == GameMode.DAILY && state.dailyStreak > 0) {
                            Text(
                                stringResource(R.string.streak_n, state.dailyStreak),
                                color = MaterialTheme.colorScheme.secondary,
                                style = MaterialTheme.typography.titleMedium,
                            )
                        }
                        Button(
                            onClick = onPrimary,
                            modifier = Modifier.padding(top = 8.dp),
                            shape = RoundedCornerShape(16.dp),
                            colors = ButtonDefaults.buttonColors(containerColor = MaterialTheme.colorScheme.primary),
                        ) {
                            // No content description because the label text beside it already
                            // names the action.
                            Icon(
                                imageVector = Icons.Rounded.PlayArrow,
                                contentDescription = null,
                                modifier = Modifier.size(22.dp),
                            )
                            Text(
                                winButtonLabel(state.mode),
                                modifier = Modifier.padding(start = 6.dp, top = 10.dp, bottom = 10.dp),
                                style = MaterialTheme.typography.labelLarge,
                            )
                        }
                    }
                }
            }
        }
    }
}

/**
 * CLASSIC is the only mode whose win title includes the level number; DAILY and ZEN use fixed
 * strings.
 */
@Composable
private fun winTitleFor(state: GameUiState): String = when (state.mode) {
    GameMode.CLASSIC -> stringResource(R.string.level_solved, state.levelNumber)
    GameMode.DAILY -> stringResource(R.string.daily_solved)
    GameMode.ZEN -> stringResource(R.string.zen_solved)
}

/**
 * Each label names the action that GameScreen's onPrimary lambda takes for the same mode: next
 * level, home, or new puzzle.
 */
@Composable
private fun winButtonLabel(mode: GameMode): String = when (mode) {
    GameMode.CLASSIC -> stringResource(R.string.next_level)
    GameMode.DAILY -> stringResource(R.string.back_home)
    GameMode.ZEN -> stringResource(R.string.new_puzzle)
}
