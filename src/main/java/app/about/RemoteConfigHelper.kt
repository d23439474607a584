package app.about

import android.content.SharedPreferences
import app.listeners.CompletionListener
import com.braleria.numbb.ActivityNB
import com.google.firebase.FirebaseApp
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import java.lang.ref.WeakReference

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
        // The completion callback runs on the main thread and is bound to the activity's lifecycle fragment
        val taskImpl = task as z1.s_2
        val mainExecutor = z1.l.a
        val completeListener = z1.p_2(mainExecutor, callback)
        taskImpl.b.a(completeListener)
        val lifecycleFragments = f1.y_2.d
        // The lifecycle fragment is looked up per activity through a weak reference, so a
        // collected fragment simply causes a fresh lookup.
        var lifecycleFragment = (lifecycleFragments[activity] as WeakReference<*>?)?.get() as f1.y_2?
        if (lifecycleFragment == null) {
            lifecycleFragment = try {
                activity.m().B("SupportLifecycleFragmentImpl") as f1.y_2?
            } catch (e: ClassCastException) {
                throw IllegalStateException(
                    "Fragment with tag SupportLifecycleFragmentImpl is not a SupportLifecycleFragmentImpl",
                    e
                )
            }
            // A missing fragment, or one being removed, is replaced by a new one under the same
            // tag so the stop callback below has a live host.
            if (lifecycleFragment == null || lifecycleFragment.isRemoving) {
                lifecycleFragment = f1.y_2()
                val transaction = androidx.fragment.app.a_2(activity.m())
                transaction.c(0, lifecycleFragment, "SupportLifecycleFragmentImpl", 1)
                transaction.e(true)
            }
            lifecycleFragments[activity] = WeakReference(lifecycleFragment)
        }
        // Locking the fragment keeps two callers from each creating a separate stop callback for
        // it.
        val stopCallback = synchronized(lifecycleFragment) {
            z1.r_2::class.java.cast(lifecycleFragment.a["TaskOnStopCallback"]) ?: z1.r_2(lifecycleFragment)
        }
        synchronized(stopCallback.b) {
            stopCallback.b.add(WeakReference(completeListener))
        }
        // `onDone` is attached after the stop callback is registered and runs on the main executor
        // whether the fetch succeeded or not.
        taskImpl.o()
        taskImpl.e(mainExecutor, CompletionListener(onDone))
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
