/*
 * Drives a game countdown and clock for MastermindFragment, choosing the work by mode. Modes 0 and
 * 1 loop forever on a background thread, handing a mode 2 task to the main thread every 50 ms or a
 * mode 3 task every 100 ms. Mode 2 shows the countdown and starts the game at zero; any other mode
 * advances elapsed time while the game runs.
 */
package app.about

import android.os.Handler
import android.os.Looper

import com.google.firebase.analytics.FirebaseAnalytics

import app.crypto.CipherHelper

class GameTimer(private val game: MastermindFragment, private val mode: Int) : java.lang.Runnable {

    override fun run() {
        when (mode) {
            // The loop ends only when an exception is thrown, for example an InterruptedException
            // from sleep, and it is then silently swallowed.
            0 -> try {
                while (true) {
                    val task = GameTimer(game, 2)
                    if (Looper.myLooper() == Looper.getMainLooper()) {
                        task.run()
                    } else {
                        Handler(Looper.getMainLooper()).post(TaskRunnable(3, task))
                    }
                    Thread.sleep(50)
                }
            } catch (ignored: Exception) {
            }
            1 -> try {
                while (true) {
                    val task = GameTimer(game, 3)
                    if (Looper.myLooper() == Looper.getMainLooper()) {
                        task.run()
                    } else {
                        Handler(Looper.getMainLooper()).post(TaskRunnable(3, task))
                    }
                    Thread.sleep(100)
                }
            } catch (ignored: Exception) {
            }
            2 -> checkCountdown()
            else -> if (game.isRunning) game.updateElapsedTime(1, 0L)
        }
    }

    private fun checkCountdown() {
        // The start time is stored encrypted; a value that fails to parse becomes 0, making the
        // remainder negative so the game starts at once.
        val scheduledTimeMs = CipherHelper(3).decrypt(game.cipherKey, game.startTime).let {
            try {
                it.toLong()
            } catch (ignored: Exception) {
                0L
            }
        } - System.currentTimeMillis()

        // Each second of remaining time maps to one digit: 1500 ms shows 2 and 250 ms shows 1.
        val count = when {
            scheduledTimeMs in 2_001L..3_000L -> 3
            scheduledTimeMs in 1_001L..2_000L -> 2
            scheduledTimeMs in 1L..1_000L -> 1
            else -> 0
        }

        // stopThreads runs before tickThread is replaced, and isRunning is set before the new
        // thread starts reading it.
        if (scheduledTimeMs <= 0) {
            game.apply {
                stopThreads()
                isRunning = true
                statusView!!.text = "GO!"
                context?.let {
                    FirebaseAnalytics.getInstance(it).logEvent("user_game_start", null)
                }
                tickThread = Thread(this.tickRunnable)
                tickThread?.start()
            }
        } else {
            game.statusView!!.text = count.toString()
        }
    }
}
