/*
 * Runs one of three start-time actions for an `ActivityNB`, selected by `kind`. Kind 0 clears both
 * pause flags, marks the root check done and stores the first-launch time once. Kind 1 only marks
 * the root check, and any other kind closes the activity's task with `finishAffinity`.
 */
package app.about

import com.braleria.numbb.ActivityNB
import prefs.PrefsReader

class ActivityStartLambda(
    val activity: ActivityNB,
    val kind: Int
) : (Any?) -> Unit {
    override fun invoke(unused: Any?) {
        val activity = activity
        when (kind) {
            0 -> {
                activity.wasPaused = false
                activity.resumedAfterPause = false
                activity.rootCheckDone = true
                val prefs = PrefsReader.getPreferences(activity.applicationContext)
                val nowMillis = System.currentTimeMillis()
                // The empty default makes a missing, unreadable or null stored value count as no
                // first launch yet.
                var lastFirstLaunchString = ""
                if (prefs != null) {
                    try {
                        val stored = prefs.getString("App_Execute_First", "")
                        if (stored != null) {
                            lastFirstLaunchString = stored
                        }
                    } catch (e: Exception) {
                    }
                }
                // Text that is not a number, or "0", parses to 0 and counts as a first boot. For
                // example, a stored "abc" is overwritten with the current millis written in base
                // 10.
                val isFirstBoot = (lastFirstLaunchString.toLongOrNull() ?: 0L) == 0L
                if (isFirstBoot) {
                    prefs.edit().putString("App_Execute_First", nowMillis.toString(10)).apply()
                }
            }
            1 -> activity.rootCheckDone = true
            else -> activity.finishAffinity()
        }
    }
}
