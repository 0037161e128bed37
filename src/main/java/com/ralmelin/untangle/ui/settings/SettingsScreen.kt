/*
 * Shows and edits three stored settings: sound, haptics and theme. Each value is read from a
 * repository flow as Compose state, with a default shown until the first value arrives. A choice
 * launches a coroutine that writes through the repository. The screen redraws only when the flow
 * emits the new value, since it keeps no local copy. SettingSwitch makes a whole row toggleable,
 * and the theme options are round swatches, one per palette index.
 */
package com.ralmelin.untangle.ui.settings

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.ralmelin.untangle.R
import com.ralmelin.untangle.data.SettingsRepository
import com.ralmelin.untangle.ui.components.GradientBackground
import com.ralmelin.untangle.ui.game.GameScreenIcons
import com.ralmelin.untangle.ui.theme.GamePalettes
import com.ralmelin.untangle.ui.theme.LocalGamePalette
import kotlinx.coroutines.launch

/** Sound, haptics and theme, each stored through [settings] as soon as it is chosen. */
@Composable
fun SettingsScreen(settings: SettingsRepository, onBack: () -> Unit) {
    // Writes run in this composition-bound scope, which is cancelled when the screen leaves the
    // composition.
    val scope = rememberCoroutineScope()
    // The flow is collected only while the lifecycle is at least STARTED; until it emits, the
    // switch shows on.
    val sound by settings.soundEnabled.collectAsStateWithLifecycle(initialValue = true)
    val haptics by settings.hapticsEnabled.collectAsStateWithLifecycle(initialValue = true)
    // The default of 0 is the first palette, the same one UntangleTheme falls back to.
    val themeId by settings.themeId.collectAsStateWithLifecycle(initialValue = 0)
    GradientBackground {
        Column(
            Modifier.windowInsetsPadding(WindowInsets.safeDrawing).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // onBack is the caller's; the icon content comes from the game screen's icon set,
                // so both screens share one back button.
                IconButton(onClick = onBack, content = GameScreenIcons.backIcon)
                Text(stringResource(R.string.settings), style = MaterialTheme.typography.headlineSmall)
            }
            SettingSwitch(stringResource(R.string.sound), stringResource(R.string.sound_desc), sound) {
                // it is the new checked value that the row's toggleable reports.
                scope.launch { settings.setSoundEnabled(it) }
            }
            SettingSwitch(stringResource(R.string.haptics), stringResource(R.string.haptics_desc), haptics) {
                scope.launch { settings.setHapticsEnabled(it) }
            }
            // A plain heading: the swatches below are not labelled by text.
            Text(stringResource(R.string.theme), style = MaterialTheme.typography.titleMedium)
            // R has no theme names, so each palette shows as a swatch of its own colours.
            Row(horizontalArrangement = Arrangement.spacedBy(16.dp)) {
                // The index in GamePalettes is the id stored and later passed to UntangleTheme.
                // The ring is the palette's textPrimary when selected and its bgBottom otherwise.
                // The padding sits between the border and the background, so the gradient fill is
                // inset 5dp inside the 3dp ring, leaving a thin gap.
                GamePalettes.forEachIndexed { id, p ->
                    Box(
                        Modifier
                            .size(48.dp)
                            .border(3.dp, if (id == themeId) p.textPrimary else p.bgBottom, CircleShape)
                            .padding(5.dp)
                            .background(Brush.linearGradient(listOf(p.bgTop, p.node)), CircleShape)
                            .selectable(id == themeId, role = Role.RadioButton) { scope.launch { settings.setThemeId(id) } },
                    )
                }
            }
        }
    }
}

/**
 * One labelled on/off row whose whole width is the touch target.
 */
@Composable
private fun SettingSwitch(title: String, description: String, checked: Boolean, onChange: (Boolean) -> Unit) {
    // The row, not the Switch, owns the toggle and its Switch role, so a tap on the title or the
    // description flips the setting too.
    Row(
        Modifier.fillMaxWidth().toggleable(checked, role = Role.Switch, onValueChange = onChange),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Weight 1 gives the texts all the spare width and pushes the Switch to the row's end.
        Column(Modifier.weight(1f)) {
            Text(title, style = MaterialTheme.typography.titleMedium)
            Text(description, color = LocalGamePalette.current.textSecondary)
        }
        // A null onCheckedChange leaves the Switch display-only, so each tap makes one change
        // through the row and yields one semantics node.
        Switch(checked = checked, onCheckedChange = null)
    }
}
