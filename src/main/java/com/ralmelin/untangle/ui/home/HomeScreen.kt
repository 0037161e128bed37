/*
 * Builds the start screen as a scrolling column of cards over the gradient background. It keeps no
 * state of its own: it shows only the values passed in and hands each button press to the matching
 * callback. The classic card shows the level number. The daily card switches its subtitle on
 * dailyDoneToday. The zen card has one button per ZenDifficulty entry, each calling onZen with
 * that entry. ModeCard is the shared frame for all three: a title, a secondary subtitle, then
 * whatever actions the caller supplies.
 */
package com.ralmelin.untangle.ui.home

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.ralmelin.untangle.R
import com.ralmelin.untangle.ui.components.GradientBackground
import com.ralmelin.untangle.ui.game.ZenDifficulty
import com.ralmelin.untangle.ui.theme.LocalGamePalette

/** The start screen: the ways into a game, today's daily state and the totals. */
@Composable
fun HomeScreen(
    levelNumber: Int,
    dailyStreak: Int,
    dailyDoneToday: Boolean,
    totalSolved: Int,
    onClassic: () -> Unit,
    onDaily: () -> Unit,
    onZen: (ZenDifficulty) -> Unit,
    onSettings: () -> Unit,
) {
    val p = LocalGamePalette.current
    GradientBackground {
        // Modifier order matters here. Insets padding comes before verticalScroll, so the
        // scrolling area stays clear of system bars. The 24dp padding comes after it, so that
        // padding scrolls with the content.
        Column(
            Modifier
                .windowInsetsPadding(WindowInsets.safeDrawing)
                .verticalScroll(rememberScrollState())
                .padding(24.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            // The title and tagline come from string resources; the home test expects them as
            // "Untangle" and "Drag the dots until no lines cross".
            Text(stringResource(R.string.app_name), style = MaterialTheme.typography.displayMedium, fontWeight = FontWeight.Bold)
            Text(stringResource(R.string.tagline), color = p.textSecondary)
            // The subtitle is the level_n string filled with levelNumber, shown as "Level 1" on a
            // cleared store.
            ModeCard(stringResource(R.string.mode_classic), stringResource(R.string.level_n, levelNumber)) {
                Button(onClick = onClassic) { Text(stringResource(R.string.play)) }
            }
            // The streak shows only once today's daily is done; before that the generic daily
            // subtitle is shown and dailyStreak is not used.
            ModeCard(
                stringResource(R.string.mode_daily),
                if (dailyDoneToday) stringResource(R.string.daily_done_streak_n, dailyStreak)
                else stringResource(R.string.daily_subtitle),
            ) {
                Button(onClick = onDaily) { Text(stringResource(R.string.daily_challenge)) }
            }
            ModeCard(stringResource(R.string.mode_zen), stringResource(R.string.zen_subtitle)) {
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Buttons follow the enum's declaration order, so a new ZenDifficulty constant
                    // adds a button here with no other change.
                    for (d in ZenDifficulty.entries) {
                        OutlinedButton(onClick = { onZen(d) }) {
                            // The label is the constant's name in lower case with the first letter
                            // raised, e.g. MEDIUM gives "Medium", the text the tests click.
                            Text(d.name.lowercase().replaceFirstChar { it.uppercase() })
                        }
                    }
                }
            }
            // Shown as "Puzzles solved: 0" on a cleared store; the back test waits on exactly that
            // text to know it is home.
            Text(stringResource(R.string.total_solved_n, totalSolved), color = p.textSecondary)
            TextButton(onClick = onSettings) { Text(stringResource(R.string.settings)) }
        }
    }
}

/**
 * Frames one way into a game: title, subtitle, then the caller's buttons, stacked 8dp apart inside
 * a rounded card.
 */
@Composable
private fun ModeCard(title: String, subtitle: String, actions: @Composable () -> Unit) {
    // The surface colour at 0.7 alpha lets the gradient background show through each card.
    Surface(
        Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(20.dp),
        color = MaterialTheme.colorScheme.surface.copy(alpha = 0.7f),
    ) {
        Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Text(title, style = MaterialTheme.typography.titleLarge)
            // The subtitle colour is read from the current palette, not from Material's scheme, so
            // it follows the chosen theme's secondary text.
            Text(subtitle, color = LocalGamePalette.current.textSecondary)
            actions()
        }
    }
}
