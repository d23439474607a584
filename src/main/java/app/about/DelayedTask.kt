/*
 * Packs four deferred jobs into one `Runnable`, where `kind` decides how `target` and `argument`
 * are cast. Kind 0 polls while a rate-app fragment is visible, then hands off to the main thread.
 * Kind 1 closes a dialog and may show an interstitial ad under a cooldown. Kind 2 runs a wrapped
 * task and then signals an `InitGuard`. Other kinds pass a loaded typeface to a font callback.
 */
package app.about

import android.app.Activity
import android.graphics.Typeface
import android.os.Handler
import android.os.Looper
import androidx.core.content.res.ResourcesCompat
import com.braleria.numbb.ActivityNB
import com.google.firebase.analytics.FirebaseAnalytics
import prefs.PrefsReader
import kotlin.math.max

class DelayedTask(val kind: Int, val target: Any?, val argument: Any?) : Runnable {
    override fun run() {
        when (kind) {
            0 -> {
                val fragment = target as RateAppFragment?
                val activity = argument as ActivityNB
                if (fragment != null) {
                    // Sleeps in 100 ms steps until the fragment is hidden or 3000 ms have passed
                    // since `helpOpenedTime`. For example, a help screen opened 2900 ms ago allows
                    // about one more sleep. This blocks the running thread, and a null fragment
                    // skips the wait.
                    do {
                        if (!fragment.isVisible) break
                        try { Thread.sleep(100) } catch (e: Exception) { }
                    } while (System.currentTimeMillis() - activity.helpOpenedTime < 3000)
                }
                val task = TaskRunnable(0, activity)
                if (Looper.myLooper() == Looper.getMainLooper()) task.run() else Handler(Looper.getMainLooper()).post(TaskRunnable(3, task))
            }
            1 -> {
                val state = target as DialogState
                // The dialog is dismissed only when `showing` was false. Setting the flag first
                // keeps later runs from dismissing it again.
                if (!state.showing) { state.showing = true; state.dialog?.dismissSafely() }
                state.timer?.cancel(); state.timer = null
                val gameFragment = argument as MastermindFragment
                val ctx = gameFragment.context ?: return
                val prefKey = AdManager.cooldownPrefKey
                if (prefKey.isNullOrEmpty()) return
                // A `lastShowTime` below 3 is raised to 3 before the cooldown check; any failed
                // check returns without showing an ad.
                if (AdManager.isWithinCooldown(ctx, max(3L, AdManager.lastShowTime))) return
                if (!AdManager.isAdReady()) return
                if (!AdManager.cooldownPrefKey.isNullOrEmpty()) {
                    // The show time is stored before the ad appears, as decimal milliseconds under
                    // the cooldown key.
                    PrefsReader.getPreferences(ctx.applicationContext).edit().putString(AdManager.cooldownPrefKey, System.currentTimeMillis().toString()).apply()
                }
                AdManager.interstitialAd?.fullScreenContentCallback = FullScreenAdCallback()
                // If an ad is already on screen, the loaded ad is dropped instead of being shown a
                // second time.
                if (!AdManager.adShowing) {
                    // This cast needs the fragment's context to be an `Activity`.
                    AdManager.interstitialAd!!.show(ctx as Activity)
                    AdManager.adShowing = true
                    FirebaseAnalytics.getInstance(ctx).logEvent("user_ad_interstitial_main", null)
                } else {
                    AdManager.interstitialAd = null
                }
            }
            2 -> {
                val guard = target as InitGuard
                val innerTask = argument as Runnable
                // Because of `finally`, the guard is signalled even when the inner task throws.
                try { innerTask.run() } finally { guard.invokeWhenReady() }
            }
            else -> (target as ResourcesCompat.FontCallback).onFontRetrieved(argument as Typeface)
        }
    }
}
