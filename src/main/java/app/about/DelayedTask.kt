package app.about

import android.app.Activity
import android.content.Context
import android.graphics.Typeface
import android.os.Build
import android.os.Handler
import android.os.Looper
import androidx.core.content.res.ResourcesCompat
import app.common.AppStartTask
import app.about.InitGuard
import app.os.HandlerFactory
import app.util.Utils
import com.braleria.numbb.ActivityNB
import com.google.firebase.analytics.FirebaseAnalytics
import java.util.Random
import kotlin.math.max

/**
 * `kind` selects the behaviour, and the expected types of `target` and `argument` depend on it.
 */
class DelayedTask(val kind: Int, val target: Any?, val argument: Any?) : Runnable {
    override fun run() {
        when (kind) {
            0 -> {
                val fragment = target as RateAppFragment?
                val activity = argument as ActivityNB
                // Polls in 100 ms steps while the fragment is visible, ending once 3000 ms have
                // passed since `helpOpenedTime`. The running thread is blocked for that time.
                if (fragment != null) {
                    do {
                        if (!fragment.isVisible) break
                        try { Thread.sleep(100) } catch (e: Exception) { }
                    } while (System.currentTimeMillis() - activity.helpOpenedTime < 3000)
                }
                val task = TaskRunnable(0, activity)
                // Runs directly when already on the main thread; otherwise it is handed to the
                // main looper.
                if (Looper.myLooper() == Looper.getMainLooper()) task.run() else Handler(Looper.getMainLooper()).post(TaskRunnable(3, task))
            }
            1 -> {
                val state = target as DialogState
                if (!state.showing) { state.showing = true; state.dialog?.dismissSafely() }
                state.timer?.cancel(); state.timer = null
                val gameFragment = argument as GameFragment
                val ctx = gameFragment.activityContext ?: return
                val prefKey = InterstitialAdManager.cooldownPrefKey
                if (prefKey.isNullOrEmpty()) return
                if (InterstitialAdManager.isCooldownPassed(ctx, max(3L, InterstitialAdManager.lastShowTime))) return
                if (!InterstitialAdManager.isAdReady()) return
                InterstitialAdManager.interstitialAd?.responseInfo?.mediationAdapterClassName
                if (!InterstitialAdManager.cooldownPrefKey.isNullOrEmpty()) {
                    // The current time is saved under the cooldown key before showing, so the next
                    // cooldown check measures from this show.
                    Utils.getPreferences(ctx.applicationContext).edit().putString(InterstitialAdManager.cooldownPrefKey, System.currentTimeMillis().toString()).apply()
                }
                InterstitialAdManager.interstitialAd?.fullScreenContentCallback = FullScreenAdCallback()
                // If an ad is already on screen, the loaded ad is dropped rather than shown a
                // second time.
                if (!InterstitialAdManager.isAdShowing) {
                    InterstitialAdManager.interstitialAd!!.show(ctx as Activity)
                    InterstitialAdManager.isAdShowing = true
                    FirebaseAnalytics.getInstance(ctx).logEvent("user_ad_interstitial_main", null)
                } else {
                    InterstitialAdManager.interstitialAd = null
                }
            }
            2 -> {
                val guard = target as InitGuard
                val innerTask = argument as Runnable
                // `finally` makes the guard fire even when the inner task throws.
                try { innerTask.run() } finally { guard.invokeWhenReady() }
            }
            3 -> {
                // Posts the task with a random extra delay on top of five seconds
                val handler = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) HandlerFactory.createAsync(Looper.getMainLooper()) else Handler(Looper.getMainLooper())
                // `max(1000, 1)` is always 1000, so the extra delay is 0–999 ms and the total
                // delay is 5000–5999 ms.
                val delay = (5000 + Random().nextInt(max(1000, 1))).toLong()
                handler.postDelayed(AppStartTask(argument as Context, 1), delay)
            }
            else -> (target as ResourcesCompat.FontCallback).onFontRetrieved(argument as Typeface)
        }
    }
}
