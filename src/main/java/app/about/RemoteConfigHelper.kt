package app.about

import android.content.SharedPreferences
import app.listeners.CallbackAdapter
import com.braleria.numbb.ActivityNB
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskExecutors
import com.google.firebase.FirebaseApp
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings

object RemoteConfigHelper {

    @JvmStatic
    fun fetchRemoteConfig(activity: ActivityNB, onResult: (Boolean) -> Unit, onDone: () -> Unit) {
        // Remote Config cannot be obtained without an initialized FirebaseApp. Both callbacks
        // still run here so callers are never left waiting.
        if (FirebaseApp.getApps(activity).isEmpty()) {
            onResult(false)
            onDone()
            return
        }
        val config = FirebaseRemoteConfig.getInstance()
        // 1800 seconds is 30 minutes; fetches inside that window are served from cached values.
        config.setConfigSettingsAsync(
            FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(1800)
                .build()
        )
        val task = config.fetchAndActivate()
        val callback = ConfigCallback(activity, config, onResult)
        // The completion callback runs on the main thread and is bound to the activity's lifecycle:
        // it is dropped if the activity stops first.
        @Suppress("UNCHECKED_CAST")
        val taskImpl = task as Task<Any?>
        taskImpl.addOnCompleteListener(activity, callback)
        // `onDone` is attached after the completion callback and runs on the main executor whether
        // the fetch succeeded or not.
        taskImpl.continueWith(TaskExecutors.MAIN_THREAD, CallbackAdapter(onDone))
    }

    @JvmStatic
    fun copyConfigToPrefs(config: FirebaseRemoteConfig, editor: SharedPreferences.Editor, key: String) {
        val value = config.getString(key).trim()
        val prefsKey = "fbconfig_$key"
        if (value == "null") {
            editor.remove(prefsKey)
        } else if (value.isNotEmpty()) {
            editor.putString(prefsKey, value)
        }
    }
}
