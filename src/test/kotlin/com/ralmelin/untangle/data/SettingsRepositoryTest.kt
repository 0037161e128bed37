/*
 * Checks the daily streak in SettingsRepository: recordDailyDone takes a day number and returns
 * the resulting streak, while dailyStreak and dailyLastDay expose the stored values as flows.
 */
package com.ralmelin.untangle.data

import androidx.test.core.app.ApplicationProvider
import com.ralmelin.untangle.clearStoredSettings
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SettingsRepositoryTest {
    @Test
    fun dailyStreakGrowsOnConsecutiveDaysOnly() = runBlocking {
        clearStoredSettings()
        val settings = SettingsRepository(ApplicationProvider.getApplicationContext())
        assertEquals("first day", 1, settings.recordDailyDone(20_000))
        assertEquals("next day", 2, settings.recordDailyDone(20_001))
        assertEquals("same day again", 2, settings.recordDailyDone(20_001))
        assertEquals(2, settings.dailyStreak.first())
        // Day 20_002 is skipped, so the streak restarts at 1 rather than reaching 3, and the last
        // day still moves forward.
        assertEquals("after a gap", 1, settings.recordDailyDone(20_003))
        assertEquals(20_003L, settings.dailyLastDay.first())
    }
}
