/*
 * Stores the game's settings and progress in a Preferences DataStore named "settings". Each value
 * is exposed as a Flow that falls back to a default when its key is unset, and each write goes
 * through a suspend edit. Reads and writes share one dataStore delegate, so a write reaches
 * collectors of the matching flow. The daily streak and the solved count are updated
 * read-modify-write inside a single edit block.
 */
package com.ralmelin.untangle.data

import android.content.Context
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * Kept top-level so only one DataStore exists for this file name, because DataStore rejects
 * several active instances on the same file.
 */
private val Context.dataStore by preferencesDataStore(name = "settings")

class SettingsRepository(private val context: Context) {

    private object Keys {
        val CURRENT_LEVEL    = intPreferencesKey("current_level")
        val SOUND            = booleanPreferencesKey("sound_enabled")
        val HAPTICS          = booleanPreferencesKey("haptics_enabled")
        val THEME_ID         = intPreferencesKey("theme_id")
        val DAILY_LAST_DAY   = longPreferencesKey("daily_last_epoch_day")
        val DAILY_STREAK     = intPreferencesKey("daily_streak")
        val TOTAL_SOLVED     = intPreferencesKey("total_solved")
    }

    val currentLevel: Flow<Int>     = context.dataStore.data.map { it[Keys.CURRENT_LEVEL] ?: 1 }
    val soundEnabled: Flow<Boolean> = context.dataStore.data.map { it[Keys.SOUND] ?: true }
    val hapticsEnabled: Flow<Boolean> = context.dataStore.data.map { it[Keys.HAPTICS] ?: true }
    val themeId: Flow<Int>          = context.dataStore.data.map { it[Keys.THEME_ID] ?: 0 }
    // -1 marks that no daily puzzle has been recorded yet.
    val dailyLastDay: Flow<Long>    = context.dataStore.data.map { it[Keys.DAILY_LAST_DAY] ?: -1L }
    val dailyStreak: Flow<Int>      = context.dataStore.data.map { it[Keys.DAILY_STREAK] ?: 0 }
    val totalSolved: Flow<Int>      = context.dataStore.data.map { it[Keys.TOTAL_SOLVED] ?: 0 }

    suspend fun setCurrentLevel(level: Int) { context.dataStore.edit { it[Keys.CURRENT_LEVEL] = level } }
    suspend fun setSoundEnabled(enabled: Boolean) { context.dataStore.edit { it[Keys.SOUND] = enabled } }
    suspend fun setHapticsEnabled(enabled: Boolean) { context.dataStore.edit { it[Keys.HAPTICS] = enabled } }
    suspend fun setThemeId(id: Int) { context.dataStore.edit { it[Keys.THEME_ID] = id } }

    /**
     * Record that a daily puzzle was solved. Updates the streak (continuing if
     * the previous done day was yesterday). Returns the new streak.
     */
    suspend fun recordDailyDone(epochDay: Long): Int {
        var newStreak = 1
        // The edit block runs as one transaction, so this read and write of the streak cannot
        // interleave with another edit; newStreak is captured from inside because edit returns the
        // preferences, not the streak.
        context.dataStore.edit { p ->
            val last = p[Keys.DAILY_LAST_DAY] ?: -1L
            val current = p[Keys.DAILY_STREAK] ?: 0
            // Example: last=100 and streak 4; a solve on day 101 gives 5, a repeat on day 101
            // keeps 5, and a solve on day 103 resets to 1.
            newStreak = when {
                last == epochDay     -> current.coerceAtLeast(1)
                last == epochDay - 1 -> current + 1
                else                 -> 1
            }
            p[Keys.DAILY_LAST_DAY] = epochDay
            p[Keys.DAILY_STREAK] = newStreak
        }
        return newStreak
    }

    suspend fun incrementTotalSolved() {
        // Reading the count inside edit keeps concurrent increments from being lost.
        context.dataStore.edit { p ->
            p[Keys.TOTAL_SOLVED] = (p[Keys.TOTAL_SOLVED] ?: 0) + 1
        }
    }
}
