/*
 * Tests how remote-config values are copied into preferences and how the lobby's review or update
 * prompt reacts to them. Without a FirebaseApp, the start path finishes its callbacks at once.
 * With an app built from manifest-style component metadata, ConfigCallback copies config values
 * under an fbconfig_ prefix. The prompt tests write a source/interval/delay string and timestamps
 * in days, then pause and resume the activity so the lobby rereads them. They then inspect the
 * dialogs shown and the stored last-show time.
 */
package app.about

import android.content.ComponentName
import android.content.pm.ServiceInfo
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.braleria.numbb.ActivityNB
import com.braleria.numbb.R
import com.braleria.numbb.TestSupport
import com.google.android.gms.tasks.Tasks
import com.google.firebase.FirebaseApp
import com.google.firebase.FirebaseOptions
import com.google.firebase.components.ComponentDiscoveryService
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import prefs.PrefsReader

/** Remote config (job 13) and the lobby's review / update prompt (job 12). */
@RunWith(RobolectricTestRunner::class)
class RemoteConfigReviewTest {
    /**
     * Finishes the launched activities between tests.
     */
    @After fun finish() = TestSupport.finishAll()


    @Test
    fun startWithoutFirebaseAppRunsBothCallbacksAtOnce() {
        val activity = TestSupport.launch().get()
        assertTrue(FirebaseApp.getApps(activity).isEmpty())
        assertTrue(activity.rootCheckDone) // ActivityStartLambda kind 1 (onResult)
        assertFalse(activity.adsRequested) // ActivityResumeLambda kind 1 (onDone)
    }

    @Test
    fun configCallbackCopiesTrimmedValuesAndRemovesNull() {
        val activity = TestSupport.launch().get()
        // FirebaseApp with the remote-config components, found as the merged manifest would list them.
        val meta = Bundle()
        listOf("remoteconfig.RemoteConfigRegistrar", "installations.FirebaseInstallationsRegistrar", "abt.component.AbtRegistrar")
            .forEach { meta.putString("com.google.firebase.components:com.google.firebase.$it", "com.google.firebase.components.ComponentRegistrar") }
        shadowOf(activity.packageManager).addOrUpdateService(ServiceInfo().apply {
            name = ComponentDiscoveryService::class.java.name; packageName = activity.packageName; metaData = meta
        })
        val app = FirebaseApp.initializeApp(activity, FirebaseOptions.Builder()
            .setApplicationId("1:1:android:1").setProjectId("p").setApiKey("k").build())!!
        try {
            val config = FirebaseRemoteConfig.getInstance()
            // Nothing is fetched, so the defaults act as the config's values. Their completion is
            // awaited by idling the looper up to 100 times.
            val defaults = config.setDefaultsAsync(mapOf<String, Any>(
                "and_ad_full_fcmin" to " 10 ", "and_promo_review" to "null", "and_version_latest" to "7"))
            repeat(100) { if (!defaults.isComplete) { TestSupport.idle(); Thread.sleep(20) } }
            val prefs = PrefsReader.getPreferences(activity)
            // These existing values show which keys a later copy replaces, removes or keeps.
            prefs.edit().putString("fbconfig_and_promo_review", "app/1/0")
                .putString("fbconfig_and_ad_mediator_line", "kept").commit()
            val results = ArrayList<Boolean>()
            // A failed task copies nothing, but the listener still gets the commit's result.
            ConfigCallback(activity, config, { r: Boolean -> results.add(r) }).onComplete(Tasks.forException(Exception()))
            assertNull(prefs.getString("fbconfig_and_ad_full_fcmin", null))
            // On success, values are trimmed (" 10 " becomes "10"), the text "null" removes its
            // key, and the mediator-line entry keeps its stored value.
            ConfigCallback(activity, config, { r: Boolean -> results.add(r) }).onComplete(Tasks.forResult(true))
            assertEquals(listOf(true, true), results)
            assertEquals("10", prefs.getString("fbconfig_and_ad_full_fcmin", null))
            assertEquals("7", prefs.getString("fbconfig_and_version_latest", null))
            assertFalse(prefs.contains("fbconfig_and_promo_review"))
            assertEquals("kept", prefs.getString("fbconfig_and_ad_mediator_line", null)) // empty keeps
        } finally {
            // Deleting the app keeps it from affecting later tests in the same process.
            app.delete()
        }
    }

    /**
     * Writes the prompt string, a first-start time two days back and the last-show time; passing
     * null removes that key. It then pauses and resumes the activity so the lobby's resume check
     * runs, and returns the last-show time found afterwards.
     */
    private fun resumeLobbyWith(review: String, lastShow: String?): Pair<ActivityNB, String?> {
        val controller = TestSupport.launch()
        val prefs = PrefsReader.getPreferences(controller.get())
        prefs.edit().putString("fbconfig_and_promo_review", review)
            .putString("App_Execute_First", (System.currentTimeMillis() - 2 * 86400000L).toString())
            .putString("ReviewDialog_LastShowTime", lastShow).commit()
        controller.pause().resume()
        TestSupport.idle()
        return controller.get() to prefs.getString("ReviewDialog_LastShowTime", null)
    }

    private fun dialogs(activity: ActivityNB) =
        activity.supportFragmentManager.fragments.filterIsInstance<MessageDialogFragment>()

    @Test
    fun appSourceShowsTheUpdateDialogAndRecordsTheTime() {
        val before = System.currentTimeMillis()
        val (activity, shown) = resumeLobbyWith("app/7/1", null)
        val dialog = dialogs(activity).single().requireView()
        assertEquals(activity.getString(R.string.update), dialog.findViewById<TextView>(R.id.title).text.toString())
        assertFalse(shadowOf(dialogs(activity).single().dialog!!).isCancelable)
        assertTrue(shown!!.toLong() >= before)
        dialog.findViewById<View>(R.id.button_positive).performClick()
        TestSupport.idle()
        assertEquals("market", shadowOf(activity).nextStartedActivity.data!!.scheme)
    }

    @Test
    fun sdkSourceAsksPlayCoreAndFailsQuietlyWithoutPlayStore() {
        val before = System.currentTimeMillis()
        val (activity, shown) = resumeLobbyWith("sdk/7/1", (before - 8 * 86400000L).toString())
        TestSupport.idle() // the review request fails (no Play Store); MultiTaskCallback does nothing
        assertTrue(dialogs(activity).isEmpty())
        assertTrue(shown!!.toLong() >= before)
    }

    @Test
    fun promptNotDueChangesNothing() {
        val recent = (System.currentTimeMillis() - 86400000L).toString()
        // interval not passed since the last show; delay not passed since the first start; interval 0
        for ((review, last) in listOf("app/7/0" to recent, "app/7/3" to null, "app/0/0" to null)) {
            val (activity, shown) = resumeLobbyWith(review, last)
            assertTrue(review, dialogs(activity).isEmpty())
            assertEquals(review, last, shown)
        }
    }
}
