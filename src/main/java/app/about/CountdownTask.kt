/*
 * Counts down on RateAppFragment's remind button. Index 0 is a background loop that, every 50 ms,
 * creates an index-1 tick and runs it on the main thread: directly if it is already there,
 * otherwise through a Handler. Index 1 shows the remaining seconds and makes the button
 * unclickable. Once no seconds remain, it restores the normal label, makes the button clickable
 * and interrupts the loop's thread.
 */
package app.about

import android.os.Handler
import android.os.Looper
import com.braleria.numbb.R

class CountdownTask : Runnable {

    val task: Int
    val owner: RateAppFragment

    constructor(owner: RateAppFragment, task: Int) {
        this.task = task
        this.owner = owner
    }

    override fun run() {
        when (task) {
            0 -> {
                val fragment = owner

                // Refreshes the countdown on the main thread until interrupted
                while (true) {
                    try {
                        val tick = CountdownTask(fragment, 1)
                        if (Looper.myLooper() == Looper.getMainLooper()) {
                            tick.run()
                        } else {
                            Handler(Looper.getMainLooper()).post(TaskRunnable(3, tick))
                        }
                        Thread.sleep(50L)
                    } catch (e: Exception) {
                        // Sleep throws InterruptedException once the thread is interrupted,
                        // including when the interrupt arrived during a tick, and that ends the
                        // loop.
                        break
                    }
                }
            }
            else -> {
                val fragment = owner
                val remainingSeconds = fragment.getRemainingSeconds()
                if (remainingSeconds > 0L) {
                    val formatted = fragment.hostContext.getString(R.string.resumetimer_alt).replace("%d", remainingSeconds.toString())
                    // Example: with 1 second left, "%d" becomes "1" and "seconds" becomes
                    // "second"; with 3 left, only the number is filled in.
                    val timerText = if (remainingSeconds == 1L) formatted.replace("seconds", "second") else formatted
                    fragment.remindButton.setText(timerText)
                    fragment.remindButton.setTextColor(AppUi.colorHighlight)
                    fragment.remindButton.setClickable(false)
                } else {
                    fragment.remindButton.setText(R.string.remind_later)
                    fragment.remindButton.setTextColor(AppUi.textColorPrimary)
                    fragment.remindButton.setClickable(true)

                    val thread = fragment.countdownThread
                    if (thread != null && thread.isAlive) {
                        fragment.countdownThread?.interrupt()
                    }
                }
            }
        }
    }
}
