package com.braleria.numbb

import android.widget.Button
import android.widget.TextView
import app.about.RateAppFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LobbyStartTest {
    @After fun finish() = TestSupport.finishAll()

    @Test
    fun launcherStartShowsTheLobby() {
        val activity = TestSupport.launch().get()
        val lobby = activity.supportFragmentManager.findFragmentByTag("LobbyFragment")
        assertTrue(lobby is RateAppFragment && lobby.isVisible)
        assertEquals("Number Break", activity.findViewById<TextView>(R.id.rateTitle).text.toString())
        val labels = listOf(R.id.rateRemind, R.id.rateNever, R.id.rateNow, R.id.rateFeedback)
            .map { activity.findViewById<Button>(it).text.toString() }
        assertEquals(listOf("Start", "Help", "Share", "More"), labels)
    }
}
