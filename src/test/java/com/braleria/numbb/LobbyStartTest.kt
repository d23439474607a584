/*
 * Starts the app from the launcher after storing a dark theme choice. It then checks three things.
 * The stored mode becomes the global night mode. The lobby is a visible RateAppFragment whose
 * title and four buttons show the game's texts. The first and last launch times and the version
 * are written to preferences.
 */
package com.braleria.numbb

import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatDelegate
import app.about.RateAppFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import prefs.PrefsReader

@RunWith(RobolectricTestRunner::class)
class LobbyStartTest {
    @After fun finish() { TestSupport.finishAll(); AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM) }

    @Test
    fun launcherStartShowsTheLobby() {
        // A theme mode stored by an earlier run is applied when the process starts.
        val app = RuntimeEnvironment.getApplication()
        val prefs = PrefsReader.getPreferences(app)
        prefs.edit().putString("iqbaseball_theme_darkmode", "dark").commit()
        // onCreate is called again by hand because the test application already exists before the
        // preference is written.
        app.onCreate()
        val before = System.currentTimeMillis()
        val activity = TestSupport.launch().get()
        val after = System.currentTimeMillis()
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode())
        val lobby = activity.supportFragmentManager.findFragmentByTag("LobbyFragment")
        assertTrue(lobby is RateAppFragment && lobby.isVisible)
        assertEquals("Number Break", activity.findViewById<TextView>(R.id.rateTitle).text.toString())
        // The lobby reuses the rating layout's ids: rateRemind, rateNever, rateNow and
        // rateFeedback show Start, Help, Share and More, in that order.
        val labels = listOf(R.id.rateRemind, R.id.rateNever, R.id.rateNow, R.id.rateFeedback)
            .map { activity.findViewById<Button>(it).text.toString() }
        assertEquals(listOf("Start", "Help", "Share", "More"), labels)
        // The launch is recorded: first and last start times, and the version.
        for (key in listOf("App_Execute_First", "App_Execute_Last")) {
            // The times are stored as epoch milliseconds in strings, so each must parse as a Long
            // and fall between the clock readings taken just before and after the launch.
            assertTrue(key, prefs.getString(key, "")!!.toLong() in before..after)
        }
        // The version is stored as a string; "1" is what this build records.
        assertEquals("1", prefs.getString("App_Version_Last", null))
    }
}
