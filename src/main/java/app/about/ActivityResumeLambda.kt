/*
 * Runs one of four resume-time actions for an `ActivityNB`, chosen by `kind`: clearing stored
 * launch-tracking keys and maybe reloading ads, resetting the ad-request flag, starting the shared
 * ad SDK initialization once, or recording a pause. It shares the `wasPaused` and
 * `resumedAfterPause` flags with `ActivityStartLambda`, which clears them, so what kind 0 does
 * depends on which of the two ran last.
 */
package app.about

import com.braleria.numbb.ActivityNB
import prefs.PrefsReader

class ActivityResumeLambda(
    val activity: ActivityNB,
    val kind: Int
) : () -> Unit {
    override fun invoke() {
        val activity = activity
        when (kind) {
            0 -> {
                // The three launch-tracking keys are removed only after a pause was recorded;
                // while `wasPaused` is false the stored values stay.
                if (activity.wasPaused) {
                    PrefsReader.getPreferences(activity.applicationContext).edit()
                        .remove("App_Execute_First")
                        .remove("App_Execute_Last")
                        .remove("App_Version_Last")
                        .apply()
                }
                activity.adsRequested = false
                // The flag is cleared before `loadAds`, so a second kind-0 call without a new
                // pause does not reload again.
                if (activity.resumedAfterPause) {
                    activity.resumedAfterPause = false
                    activity.loadAds()
                }
            }
            1 -> activity.adsRequested = false
            2 -> {
                // `pendingSettingsReset` makes this branch one-shot per activity. The SDK
                // initializer is created only while `adsInitStarted` is still false.
                if (activity.pendingSettingsReset || !AppUtils.ready) {
                    return
                }
                activity.pendingSettingsReset = true
                if (!AppUtils.adsInitStarted) {
                    AppUtils.adsInitStarted = true
                    AppUtils.adSdkInitializer = null
                    val init = AdSdkInitializer()
                    // `pendingCallbacks` is `lateinit`, so it must be assigned before
                    // `whenInitialized`, which adds the callback to it.
                    init.pendingCallbacks = ArrayList()
                    init.pendingCallbacks.clear()
                    AppUtils.adSdkInitializer = init
                    // The shared kind-0 `AdsMuteLambda` is the queued callback; that kind sets the
                    // ads app volume to zero.
                    init.whenInitialized(activity, AdsMuteLambda.INSTANCE)
                }
            }
            else -> activity.wasPaused = true
        }
    }
}
