/*
 * Drives the interstitial-ad flow of AdManager, AdSdkInitializer and the game fragment under
 * Robolectric. FirebaseAnalytics is replaced by a shadow that records each logEvent call into one
 * shared list. Each test starts from a reset AdManager and an empty event list. Ads are not
 * loaded: supplyAd hands them straight to InterstitialLoadCallback.onAdLoaded, so readiness,
 * cooldown, showing and revenue logging can be checked directly. The checks cover callbacks queued
 * during SDK initialisation, when loadInterstitial begins a load, how long a loaded ad counts as
 * ready, the reset after show and dismiss, and which ad sources log revenue.
 */
package app.about

import android.os.Bundle
import app.listeners.CallbackAdapter
import com.braleria.numbb.ActivityNB
import com.braleria.numbb.TestSupport
import com.google.android.gms.ads.AdValue
import com.google.android.gms.ads.AdapterResponseInfo
import com.google.android.gms.ads.ResponseInfo
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.firebase.analytics.FirebaseAnalytics
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import prefs.PrefsReader
import java.time.Duration

/** Records what the app logs through FirebaseAnalytics (the real one logs nothing observable here). */
@Implements(FirebaseAnalytics::class)
class RecordingAnalytics {
    /**
     * Replaces FirebaseAnalytics.logEvent for any test class that lists this shadow. It appends
     * the event name and its bundle in call order, so tests can assert on the sequence of events.
     */
    @Implementation
    fun logEvent(name: String, params: Bundle?) {
        events.add(name to params)
    }

    /**
     * The list is static, so it outlives shadow instances and is shared by every test in the
     * process. Tests must clear it themselves, as resetAdState and GameScreenTest.openGame do.
     */
    companion object {
        val events = ArrayList<Pair<String, Bundle?>>()
    }
}

/** The interstitial ads (job 15) on the ads SDK stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [RecordingAnalytics::class], instrumentedPackages = ["com.google.firebase.analytics"])
class AdsTest {
    /**
     * Finishes the activities left by TestSupport.launch, so the next test does not start with
     * them.
     */
    @After fun finish() = TestSupport.finishAll()

    /**
     * The number of milliseconds in one minute, used to express cooldown and ad-age offsets.
     */
    private val minute = 60000L

    /**
     * AdManager holds its state in static fields. Zeroing them before each test keeps an ad, a
     * loading flag or a load time from one test from changing another test's result.
     */
    @Before
    fun resetAdState() {
        AdManager.interstitialAd = null
        AdManager.adLoading = false
        AdManager.adShowing = false
        AdManager.lastLoadTime = 0L
        RecordingAnalytics.events.clear()
    }

    /**
     * Opens the game screen through navigation code 100 and returns the activity together with the
     * fragment found by its GameFragment tag. The idle step lets the fragment transaction commit
     * before the lookup.
     */
    private fun openGame(): Pair<ActivityNB, MastermindFragment> {
        val activity = TestSupport.launch().get()
        AppUtils.navigateTo(activity, 100)
        TestSupport.idle()
        return activity to activity.supportFragmentManager.findFragmentByTag("GameFragment") as MastermindFragment
    }

    /**
     * Builds an ad whose response names the given mediation adapter class and, when one is given,
     * the ad source. It then passes the ad to the load callback as a successful load would, so
     * AdManager holds it as the loaded ad.
     */
    private fun supplyAd(activity: ActivityNB, adapter: String?, source: String? = null): InterstitialAd {
        val ad = InterstitialAd(ResponseInfo(adapter, source?.let { AdapterResponseInfo(it) }))
        InterstitialLoadCallback(activity).onAdLoaded(ad)
        return ad
    }

    /**
     * Two whenInitialized calls made before the main looper runs must both wait. Idling completes
     * initialisation, and every queued callback then receives false because no adapter reports
     * ready.
     */
    @Test
    fun initializerQueuesCallbacksWhileInitialising() {
        val activity = TestSupport.launch().get()
        val init = AdSdkInitializer().apply { pendingCallbacks = ArrayList() }
        val answers = ArrayList<String>()
        init.whenInitialized(activity) { answers.add("first $it") }
        init.whenInitialized(activity) { answers.add("queued $it") }
        assertTrue(init.initializing)
        assertTrue(answers.isEmpty())
        TestSupport.idle()
        // Initialisation reports no adapter ready: each callback once, with false.
        assertEquals(listOf("first false", "queued false"), answers)
        assertTrue(init.initialized && !init.initializing && init.pendingCallbacks.isEmpty())
        // No adapter ready, so a later caller starts initialisation again.
        init.whenInitialized(activity) { answers.add("again $it") }
        assertTrue(init.initializing)
    }

    /**
     * loads() sets the remote interval and the last-show time, resets AdManager and clears the
     * shared initializer. It then reports whether loadInterstitial started SDK initialisation,
     * which is taken as the sign that a load began.
     */
    @Test
    fun loadInterstitialStartsOnlyPastTheCooldownWhenNoAdIsReadyOrLoading() {
        val (activity, game) = openGame()
        val prefs = PrefsReader.getPreferences(activity)
        val now = System.currentTimeMillis()
        fun loads(interval: String, shownAgo: Long, ready: Boolean = false, loading: Boolean = false): Boolean {
            prefs.edit().putString("fbconfig_and_ad_full_fcmin", interval)
                .putString("IGML_and_ad_full_fcmin", (now - shownAgo).toString()).commit()
            resetAdState()
            if (ready) supplyAd(activity, "x")
            AdManager.adLoading = loading
            AppUtils.adSdkInitializer = null
            game.loadInterstitial()
            return AppUtils.adSdkInitializer?.initializing == true
        }
        assertFalse(loads("", 2 * minute)) // at least 3 minutes
        assertTrue(loads("", 4 * minute))
        // The value " 10 " passes on the next line, so the interval is trimmed before parsing.
        // Shown 9 minutes ago is still inside the 10-minute interval; 11 minutes ago is past it.
        assertFalse(loads("10", 9 * minute))
        assertTrue(loads(" 10 ", 11 * minute))
        // Once a load starts, AdManager keeps the parsed interval and the preference key whose
        // timestamp it checks.
        assertEquals(10L, AdManager.lastShowTime)
        assertEquals("IGML_and_ad_full_fcmin", AdManager.cooldownPrefKey)
        // Once initialised, the decoded ad unit is empty here (the table stays hidden): no load starts.
        TestSupport.idle()
        assertFalse(AdManager.adLoading)
        // A ready ad, or a load already in flight, blocks a new load even when the cooldown has
        // passed.
        assertFalse(loads("", 4 * minute, ready = true))
        assertFalse(loads("", 4 * minute, loading = true))
    }

    /**
     * Readiness depends on the adapter class in the response. With the first adapter name, an ad
     * is ready only under 59 minutes old, so 58 minutes is ready and 60 is not. With any other
     * name, null included, the limit is 3 h 59 min, so 238 minutes is ready and 240 is not.
     */
    @Test
    fun adIsReadyFor59MinutesWhenMediatedByFacebookElse3h59() {
        val activity = TestSupport.launch().get()
        val now = System.currentTimeMillis()
        for ((adapter, age, ready) in listOf(
            Triple("com.google.ads.mediation.facebook.FacebookMediationAdapter", 58 * minute, true),
            Triple("com.google.ads.mediation.facebook.FacebookMediationAdapter", 60 * minute, false),
            Triple("com.google.ads.mediation.applovin.AppLovinMediationAdapter", 238 * minute, true),
            Triple(null, 240 * minute, false)
        )) {
            supplyAd(activity, adapter)
            // Backdates the load time so the ad has the chosen age.
            AdManager.lastLoadTime = now - age
            assertEquals("$adapter $age", ready, AdManager.isAdReady())
        }
        // With no stored ad, isAdReady is false whatever the load time.
        AdManager.interstitialAd = null
        assertFalse(AdManager.isAdReady())
    }

    /**
     * showAdAndExit runs while the looper is advanced by 1.1 s, which covers any delayed step it
     * posts. Afterwards the ad carries FullScreenAdCallback, the show time is saved under the
     * cooldown key, and the main interstitial event is logged.
     */
    @Test
    fun leavingAFinishedGameShowsTheAdThenItsCallbacksResetTheState() {
        val (activity, game) = openGame()
        val ad = supplyAd(activity, "x")
        assertTrue(AdManager.isAdReady())
        val before = System.currentTimeMillis()
        game.showAdAndExit()
        shadowOf(activity.mainLooper).idleFor(Duration.ofMillis(1100))
        assertTrue(ad.fullScreenContentCallback is FullScreenAdCallback)
        // The stored value is the show time in milliseconds, later read back as the start of the
        // next cooldown.
        val stored = PrefsReader.getPreferences(activity).getString("IGML_and_ad_full_fcmin", "")!!
        assertTrue(stored.toLong() >= before)
        assertTrue(RecordingAnalytics.events.any { it.first == "user_ad_interstitial_main" })
        // The stand-in reported shown, then dismissed: the ad state is reset.
        assertNull(AdManager.interstitialAd)
        assertFalse(AdManager.adShowing)
        assertEquals(0L, AdManager.lastLoadTime)
        assertNull(AdManager.cooldownPrefKey)
    }

    /**
     * Four ads with different sources each fire a paid event of 1250000 micros. Only the first
     * three sources log ad_impression. The lower-case source name is capitalised, and the value is
     * converted from micros: 1250000 / 1e6 = 1.25.
     */
    @Test
    fun paidEventsAreLoggedForApsFyberAndUtwOnly() {
        val activity = TestSupport.launch().get()
        for (source in listOf("APS", "fyber", "UTW", "AppLovin")) {
            val ad = supplyAd(activity, "x", source)
            assertNotNull(ad.onPaidEventListener)
            ad.onPaidEventListener!!.onPaidEvent(AdValue("USD", 1250000L))
        }
        AdManager.interstitialAd = null // no ad, no source: ignored too
        CallbackAdapter(1, activity).onPaidEvent(AdValue("USD", 1L))
        // Keeps only the revenue events, in logging order, so index 1 belongs to the second
        // source.
        val logged = RecordingAnalytics.events.filter { it.first == "ad_impression" }.map { it.second!! }
        assertEquals(listOf("APS", "Fyber", "UTW"), logged.map { it.getString("ad_source") })
        assertEquals("Fyber - Interstitial", logged[1].getString("ad_unit_name"))
        assertEquals(1.25, logged[0].getDouble("value"), 0.0)
        assertEquals("USD", logged[2].getString("currency"))
    }
}
