package app.about

import app.util.Utils
import com.braleria.numbb.ActivityNB
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.internal.ConfigContainer
import com.google.firebase.remoteconfig.internal.ConfigRealtimeHttpClient
import com.google.firebase.remoteconfig.internal.rollouts.RolloutsStateSubscriptionsHandler
import com.google.firebase.remoteconfig.interop.rollouts.RolloutsStateSubscriber

/**
 * One class serves three callback roles. `kind` chooses the branch in `then`, and the constructor
 * used decides which casts on `context`, `config` and `listener` will later succeed.
 */
class ConfigCallback : z1.e_2, z1.g_2, z1.b_2 {
    val kind: Int
    val config: Any?
    val context: Any?
    val listener: Any?

    constructor(context: ActivityNB, config: FirebaseRemoteConfig, listener: (Boolean) -> Unit) {
        this.kind = 0
        this.context = context
        this.config = config
        this.listener = listener
    }

    constructor(config: FirebaseRemoteConfig, context: z1.j_2?, listener: z1.j_2?) {
        this.kind = 1
        this.config = config
        this.context = context
        this.listener = listener
    }

    constructor(context: Any?, config: z1.j_2?, listener: Any?, kind: Int) {
        this.kind = kind
        this.context = context
        this.config = config
        this.listener = listener
    }

    /**
     * Used with the first constructor. Values are copied only when the task reports success, but
     * the listener always runs with the result of `commit()`. So it is called on failure too, and
     * receives false if the write fails.
     */
    override fun onComplete(task: z1.j_2) {
        val prefs = Utils.getPreferences((context as ActivityNB).applicationContext)
        val editor = prefs.edit()
        if (task.i()) {
            val cfg = config as FirebaseRemoteConfig
            RemoteConfigHelper.copyConfigToPrefs(cfg, editor, "and_ad_full_fcmin")
            RemoteConfigHelper.copyConfigToPrefs(cfg, editor, "and_ad_mediator_line")
            RemoteConfigHelper.copyConfigToPrefs(cfg, editor, "and_promo_review")
            RemoteConfigHelper.copyConfigToPrefs(cfg, editor, "and_version_latest")
        }
        @Suppress("UNCHECKED_CAST")
        (listener as (Boolean) -> Unit).invoke(editor.commit())
    }

    override fun onSuccess(o: Any) {
        val configContainer = o as ConfigContainer
        RolloutsStateSubscriptionsHandler.a(
            context as RolloutsStateSubscriptionsHandler,
            config as z1.j_2,
            listener as RolloutsStateSubscriber,
            configContainer
        )
    }

    override fun then(t: z1.j_2): Any? {
        return when (kind) {
            // Only kind 1 takes this branch. Every other kind, including 0, falls to the realtime
            // client branch, which needs the argument types of the third constructor.
            1 -> FirebaseRemoteConfig.h(config as FirebaseRemoteConfig, context as z1.j_2, listener as z1.j_2, t)
            else -> ConfigRealtimeHttpClient.b(context as ConfigRealtimeHttpClient, config as z1.j_2, listener as z1.j_2, t)
        }
    }
}
