/*
 * Plays the number-guessing game screen end to end. The fragment is opened from a launched
 * activity, keys are clicked by index into the keys array, and results are read from the slot
 * texts, the history grid adapter and the recorded analytics events. The countdown and timers run
 * on background threads that post to the main looper, so tests either poll with waitFor or
 * overwrite the encrypted start time to skip the wait. Rule tests then set the secret fields
 * directly, or draw the secret many times, to check guess scoring and the constraints on the first
 * secret. tearDown stops the game's threads and clears the cached preferences so neither reaches
 * the next test.
 */
package app.about

import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.widget.Button
import android.widget.TextView
import app.crypto.CipherHelper
import com.braleria.numbb.ActivityNB
import com.braleria.numbb.R
import com.braleria.numbb.TestSupport
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The game screen (jobs 4, 5, 6), opened behind the install check as AppUtils.navigateTo(.., 100). */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [RecordingAnalytics::class], instrumentedPackages = ["com.google.firebase.analytics"])
class GameScreenTest {
    private lateinit var activity: ActivityNB
    private lateinit var game: MastermindFragment
    /**
     * Read on each access, so it is always the shadow of the current main looper.
     */
    private val looper get() = shadowOf(Looper.getMainLooper())
    /**
     * press uses these indexes. 0..11 are the symbol keys 0..9, A and B. 12 moves the cursor back,
     * stopping at slot 1; 13 moves it forward, stopping at slot 4; 14 submits the guess.
     */
    private val keys = intArrayOf(
        R.id.priv_mySymbol_0, R.id.priv_mySymbol_1, R.id.priv_mySymbol_2, R.id.priv_mySymbol_3,
        R.id.priv_mySymbol_4, R.id.priv_mySymbol_5, R.id.priv_mySymbol_6, R.id.priv_mySymbol_7,
        R.id.priv_mySymbol_8, R.id.priv_mySymbol_9, R.id.priv_mySymbol_A, R.id.priv_mySymbol_B,
        R.id.priv_myControl_0, R.id.priv_myControl_1, R.id.priv_myControl_2
    )
    /**
     * The four guess slots, left to right; their texts show the guess being built.
     */
    private val slots = intArrayOf(
        R.id.priv_myAdd_record_slot_1, R.id.priv_myAdd_record_slot_2,
        R.id.priv_myAdd_record_slot_3, R.id.priv_myAdd_record_slot_4
    )

    /**
     * Clears the analytics list first, so it holds only this game's events.
     */
    private fun openGame() {
        RecordingAnalytics.events.clear()
        activity = TestSupport.launch().get()
        AppUtils.navigateTo(activity, 100)
        looper.idle()
        game = activity.supportFragmentManager.findFragmentByTag("GameFragment") as MastermindFragment
    }

    /** The timer threads post to the main looper in real time; the looper runs what they posted. */
    private fun waitFor(what: () -> Boolean) {
        // Polls up to 250 times with 20 ms pauses, about 5 s, before failing. The condition is
        // checked after each idle, so updates already posted are visible.
        repeat(250) {
            looper.idle()
            if (what()) return
            Thread.sleep(20)
        }
        fail("timed out")
    }

    /** GameTimer counts the 3 s down on the wall clock; returns the status texts seen on the way. */
    private fun passCountdown(): List<String> {
        // Records each new status text once, in the order it appeared, until isRunning turns true.
        val seen = mutableListOf<String>()
        waitFor {
            text(R.id.priv_mySummary_status).let { if (it != seen.lastOrNull()) seen.add(it) }
            game.isRunning
        }
        return seen.filter { it.isNotEmpty() }
    }

    /** For the rule tests: the stored start time is moved to now, so the next check says GO. */
    private fun skipCountdown() {
        // startTime is held only in encrypted form, so the replacement value is encrypted with the
        // game's own key before it is stored.
        game.startTime = CipherHelper(3).encrypt(game.cipherKey, System.currentTimeMillis().toString())
        passCountdown()
    }

    /**
     * Clicks the keys in the given order; an index outside 0..14 throws.
     */
    private fun press(vararg codes: Int) = codes.forEach { game.requireView().findViewById<View>(keys[it]).performClick() }
    private fun text(id: Int) = game.requireView().findViewById<TextView>(id).text.toString()
    private fun slotTexts() = slots.map { text(it) }
    private fun secret() = intArrayOf(game.secret1, game.secret2, game.secret3, game.secret4)
    /**
     * Null when no message dialog is shown, and also when more than one is.
     */
    private fun dialog() = activity.supportFragmentManager.fragments.filterIsInstance<MessageDialogFragment>().singleOrNull()
    /**
     * Inflates history row i fresh from the adapter and returns its guess text, strike text and
     * ball text.
     */
    private fun row(i: Int) = game.adapter!!.getView(i, null, game.historyGrid!!).let { v ->
        listOf(R.id.subText, R.id.recStrike, R.id.recBall).map { v.findViewById<TextView>(it).text.toString() }
    }

    /**
     * The first guess is what draws the secret, and that guess cannot win, so the second guess,
     * made with the drawn secret, wins.
     */
    private fun win() {
        press(0, 1, 2, 3, 14)
        press(*secret(), 14)
    }

    @After
    fun tearDown() {
        // game is not initialized if openGame failed before the fragment lookup.
        if (::game.isInitialized) game.stopThreads()
        AppUtils.prefsCache = null
        TestSupport.finishAll()
    }

    @Test
    fun wonRoundAfterAWrongGuess() {
        openGame()
        val seen = passCountdown()
        // The countdown may be partly past before the first poll, so only a tail of 3, 2, 1, GO!
        // is required, with at least two entries seen.
        assertEquals(listOf("3", "2", "1", "GO!").takeLast(seen.size), seen)
        assertTrue(seen.size >= 2)
        press(0, 1, 2, 3, 14)
        assertEquals("0 1 2 3", row(0)[0])
        // The first guess never scores 4 strikes, because the secret is drawn to avoid that.
        assertNotEquals("4S", row(0)[1])
        // Submitting a guess clears the slots.
        assertEquals(listOf("", "", "", ""), slotTexts())
        press(*secret(), 14)
        assertEquals(listOf(MastermindFragment.SYMBOLS[game.secret1] + " " + MastermindFragment.SYMBOLS[game.secret2] + " " +
                MastermindFragment.SYMBOLS[game.secret3] + " " + MastermindFragment.SYMBOLS[game.secret4], "4S", "0B"), row(1))
        assertFalse(game.isRunning)
        assertEquals(View.GONE, game.gameLayout!!.visibility)
        assertEquals(View.VISIBLE, game.resultLayout!!.visibility)
        assertTrue(text(R.id.priv_mySummary_today), Regex("Cleared in \\d+\\.\\d{3} seconds!").matches(text(R.id.priv_mySummary_today)))
        // Exactly one start event and one clear event, in that order.
        assertEquals(listOf("user_game_start", "user_game_clear"), RecordingAnalytics.events.map { it.first })
    }

    @Test
    fun keysWaitForTheCountdownAndOkForFourSymbols() {
        openGame()
        press(1)
        assertEquals(-1, game.slot1Symbol)
        skipCountdown()
        press(1, 2, 3, 14)
        assertTrue(game.records.isEmpty())
        assertEquals(listOf("1", "2", "3", ""), slotTexts())
    }

    @Test
    fun quitDialogCancelKeepsPlayingOkLeaves() {
        openGame()
        passCountdown()
        game.requireView().findViewById<Button>(R.id.priv_myResult_give_up_btn).performClick()
        looper.idle()
        assertEquals("Give up this game?", dialog()!!.requireView().findViewById<TextView>(R.id.text).text.toString())
        dialog()!!.requireView().findViewById<View>(R.id.button_neutral).performClick()
        looper.idle()
        assertNull(dialog())
        assertTrue(game.isRunning && game.isAdded)
        activity.onKeyUp(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
        looper.idle()
        dialog()!!.requireView().findViewById<View>(R.id.button_positive).performClick()
        looper.idle()
        assertFalse(game.isRunning)
        assertEquals("user_game_abort", RecordingAnalytics.events.last().first)
        assertNull(activity.supportFragmentManager.findFragmentByTag("GameFragment"))
        assertTrue(activity.supportFragmentManager.findFragmentByTag("LobbyFragment")!!.isVisible)
        // The tick thread ends on its own thread, so its end is awaited by polling.
        waitFor { game.tickThread?.isAlive != true }
    }

    @Test
    fun lobbyStartButtonCountsDownAfterAFinishedGame() {
        openGame()
        passCountdown()
        win()
        game.requireView().findViewById<Button>(R.id.priv_myResult_give_up_btn).performClick()
        looper.idle()
        assertNull(dialog())
        assertTrue(AppUtils.prefsCache!!.getLong("lastendtime", 0L) > 0L)
        val lobby = activity.supportFragmentManager.findFragmentByTag("LobbyFragment") as RateAppFragment
        // The first visible number depends on how long the test took to get here, so any value
        // from 2 to 5 seconds is accepted.
        waitFor { Regex("[2-5] seconds").matches(lobby.remindButton.text) }
        assertFalse(lobby.remindButton.isClickable)
        waitFor { lobby.remindButton.text.toString() == "1 second" }
        waitFor { lobby.remindButton.text.toString() == "Start" }
        assertTrue(lobby.remindButton.isClickable)
    }

    @Test
    fun symbolSitsInOneSlotAndCursorMoves() {
        openGame()
        skipCountdown()
        press(5)
        assertEquals(2, game.currentSlot)
        // Pressing a symbol that is already placed moves it: 5 goes from slot 1 to slot 2 and
        // leaves slot 1 empty.
        press(5)
        assertEquals(listOf("", "5", "", ""), slotTexts())
        assertEquals(3, game.currentSlot)
        press(12, 12, 12)
        assertEquals(1, game.currentSlot)
        press(13, 13, 13, 13)
        assertEquals(4, game.currentSlot)
        game.requireView().findViewById<View>(slots[0]).performClick()
        assertEquals(1, game.currentSlot)
        // 6 fills slot 1; the cursor then skips the filled slot 2, so 7 and 8 fill slots 3 and 4.
        press(6, 7, 8)
        assertEquals(listOf("6", "5", "7", "8"), slotTexts())
        assertEquals(4, game.currentSlot)
        game.requireView().findViewById<View>(slots[1]).performClick()
        // 8 moves from slot 4 to slot 2, and the cursor goes to the emptied slot 4.
        press(8)
        assertEquals(listOf("6", "8", "7", ""), slotTexts())
        assertEquals(4, game.currentSlot)
    }

    @Test
    fun firstGuessDrawsASecretItCannotWin() {
        openGame()
        skipCountdown()
        // The keys in screen order: 1..9, 0, A, B.
        val keyOrder = listOf(1, 2, 3, 4, 5, 6, 7, 8, 9, 0, 10, 11)
        repeat(1000) {
            // Clearing the records makes each submission a first guess again, so a new secret is
            // drawn.
            game.records.clear()
            press(0, 1, 2, 3, 14)
            val r = game.records.single()
            assertTrue(r.toString(), r.countStrike <= 1 && r.countStrike + r.countBall in 1..2)
            val s = secret()
            assertEquals(4, s.distinct().size)
            assertTrue(s.all { it in 0..11 })
            assertFalse(s.joinToString(), s.toList() == s.sorted() || s.toList() == s.sortedDescending())
            // No three neighbouring keys all in the secret, no four neighbouring keys all out of it.
            val used = keyOrder.map { it in s }
            assertFalse(s.joinToString(), used.windowed(3).any { w -> w.all { it } } || used.windowed(4).any { w -> w.none { it } })
        }
    }

    @Test
    fun laterGuessesCountStrikesAndBalls() {
        openGame()
        skipCountdown()
        press(0, 1, 2, 3, 14)
        game.secret1 = 0; game.secret2 = 1; game.secret3 = 2; game.secret4 = 3
        press(1, 0, 2, 5, 14)
        assertEquals(listOf("1 0 2 5", "1S", "2B"), row(1))
        press(4, 5, 6, 7, 14)
        assertEquals(listOf("4 5 6 7", "0S", "0B"), row(2))
        press(11, 10, 3, 0, 14)
        assertEquals(listOf("B A 3 0", "0S", "2B"), row(3))
        // Guesses that do not win keep the game running.
        assertTrue(game.isRunning)
    }
}
