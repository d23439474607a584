/*
 * Turns Firebase Remote Config task results into stored preferences and a caller callback. As a
 * completion listener it copies four fetched keys into preferences and reports the result of the
 * commit. As a continuation it activates the fetched values. The constructor fixes what the
 * untyped fields hold, and therefore which of the two methods can cast them.
 */
package app.about

import com.braleria.numbb.ActivityNB
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import prefs.PrefsReader

/**
 * One class serves two callback roles. The constructor used sets `kind` and decides which casts on
 * `context`, `config` and `listener` will later succeed.
 */
class ConfigCallback : OnCompleteListener<Any?>, Continuation<Any?, Any?> {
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

    /**
     * Here `context` and `listener` hold tasks rather than an activity and a function, so only
     * `then` can use this object.
     */
    constructor(config: FirebaseRemoteConfig, context: Task<*>?, listener: Task<*>?) {
        this.kind = 1
        this.config = config
        this.context = context
        this.listener = listener
    }

    override fun onComplete(task: Task<Any?>) {
        // This runs on failure too: then no key changes, but the listener is still called with the
        // commit result.
        val prefs = PrefsReader.getPreferences((context as ActivityNB).applicationContext)
        val editor = prefs.edit()
        if (task.isSuccessful) {
            val cfg = config as FirebaseRemoteConfig
            // Each value is stored as `fbconfig_` plus the key. A trimmed value of "null" removes
            // that entry, and an empty value leaves it as it was.
            RemoteConfigHelper.copyConfigToPrefs(cfg, editor, "and_ad_full_fcmin")
            RemoteConfigHelper.copyConfigToPrefs(cfg, editor, "and_ad_mediator_line")
            RemoteConfigHelper.copyConfigToPrefs(cfg, editor, "and_promo_review")
            RemoteConfigHelper.copyConfigToPrefs(cfg, editor, "and_version_latest")
        }
        @Suppress("UNCHECKED_CAST")
        (listener as (Boolean) -> Unit).invoke(editor.commit())
    }

    /** Used with the second constructor (kind 1): activates the fetched values. */
    override fun then(t: Task<Any?>): Any? {
        return (config as FirebaseRemoteConfig).activate()
    }
}
