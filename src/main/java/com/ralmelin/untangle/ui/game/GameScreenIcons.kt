/*
 * Stores each icon as a composable lambda rather than a function, so it can be passed straight
 * into a slot parameter; each reads its content description from string resources.
 */
package com.ralmelin.untangle.ui.game

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowBack
import androidx.compose.material.icons.rounded.Refresh
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.ralmelin.untangle.R

/** Back and restart icons used by the game screen. */
object GameScreenIcons {
    /**
     * AutoMirrored flips this arrow in right-to-left layouts.
     */
    internal val backIcon: @Composable () -> Unit = @Composable {
        Icon(
            imageVector = Icons.AutoMirrored.Rounded.ArrowBack,
            contentDescription = stringResource(id = R.string.back)
        )
    }

    internal val restartIcon: @Composable () -> Unit = @Composable {
        Icon(
            imageVector = Icons.Rounded.Refresh,
            contentDescription = stringResource(id = R.string.restart)
        )
    }
}
