/*
 * Tests the consent flow against a local HTTP server started by ConsentServerStub. A launch sends
 * a consent request and stores a status in preferences. It then either starts the ad SDK or shows
 * a WebView form in a dialog, whose dismissal starts the ads. Other tests check the JSON sent, the
 * failure paths for an unreachable endpoint or a non-200 reply, and each action the form page can
 * send back. Results arrive asynchronously, so waitFor polls while idling the main looper. After
 * each test, the launched activities are finished and the server is stopped.
 */
package consent

import android.app.Activity
import android.app.Application
import android.os.Looper
import android.view.View
import android.webkit.WebView
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import org.robolectric.RuntimeEnvironment
import app.about.AppUtils
import com.braleria.numbb.ActivityNB
import com.braleria.numbb.TestSupport
import listener.DismissListener
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import prefs.PrefsReader

@RunWith(RobolectricTestRunner::class)
class ConsentFlowTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    /**
     * The stored consent status reads 0 when nothing is stored; these tests expect 1 when no form
     * is needed, 2 while a form is needed and 3 after a dismiss with a known status.
     */
    private fun status() = PrefsReader.getPreferences(app).getInt("consent_status", 0)

    @After
    fun stop() {
        TestSupport.finishAll()
        ConsentServerStub.stop()
    }

    /**
     * Polls cond every 20 ms for up to 10 seconds, idling the main looper between checks so posted
     * callbacks can run; on timeout, check throws an IllegalStateException that names what was
     * awaited.
     */
    private fun waitFor(what: String, cond: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!cond()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    /**
     * Searches every dialog Robolectric recorded as shown, including ones since dismissed, so
     * callers that need a live form must also check isShowing.
     */
    private fun formView(): WebView? = ShadowDialog.getShownDialogs().firstNotNullOfOrNull { it.findViewById<WebView>(23) }

    private fun launch(): ActivityNB = TestSupport.launch().get()

    @Test
    fun launchWithoutForm_storesStatus_initsAds_sendsAppAndDevice() {
        ConsentServerStub.start(false)
        val controller = TestSupport.launch()
        // Ads start only after consent is resolved, so waiting for the initializer also waits for
        // the request and the stored status.
        waitFor("ads init") { AppUtils.adSdkInitializer?.initialized == true }
        assertEquals(1, status())
        assertTrue(AppUtils.ready && AppUtils.consentForm.isReady())
        assertNull(formView())

        // The request body is JSON with app, device, screen and SDK sections; the publisher name,
        // app id and debug parameters must be absent.
        val body = JSONObject(ConsentServerStub.lastRequestBody()!!)
        val appInfo = body.getJSONObject("app_info")
        assertEquals("com.braleria.numbb", appInfo.getString("package_name"))
        assertEquals(app.packageManager.getPackageInfo(app.packageName, 0).versionName, appInfo.getString("version"))
        assertFalse(appInfo.has("publisher_display_name") || body.has("admob_app_id") || body.has("debug_params"))
        val device = body.getJSONObject("device_info")
        assertEquals("ANDROID", device.getString("os_type"))
        assertEquals(35, device.getInt("android_api_level"))
        val screen = body.getJSONObject("screen_info")
        val metrics = app.resources.displayMetrics
        assertEquals(metrics.widthPixels, screen.getInt("width"))
        assertEquals(metrics.density.toDouble(), screen.getDouble("density"), 1e-6)
        assertEquals(java.util.Locale.getDefault().toLanguageTag(), body.getString("language_code"))
        assertEquals("3.0.0", body.getJSONObject("sdk_info").getString("version"))

        // A resume three minutes after the last one requests consent again.
        ConsentServerStub.start(false)
        // Moving lastRootCheckTime back 180 seconds makes the resume count as three minutes later.
        // The server is restarted first, so lastRequestBody becomes non-null only through this new
        // request.
        controller.get().lastRootCheckTime -= 180_000
        controller.pause().resume()
        waitFor("second request") { ConsentServerStub.lastRequestBody() != null }
    }

    @Test
    fun launchWithForm_showsForm_thenDismissInitsAds() {
        ConsentServerStub.start(true)
        launch()
        // While a form is needed, the status is 2 and no ad initializer exists until the form is
        // dismissed.
        waitFor("form") { formView() != null }
        assertEquals(2, status())
        assertNull(AppUtils.adSdkInitializer)
        val web = formView()!!
        assertEquals(View.INVISIBLE, web.visibility)
        assertEquals(ConsentServerStub.FORM, shadowOf(web).lastLoadDataWithBaseURL.data)
        val client = shadowOf(web).webViewClient
        assertTrue(client.shouldOverrideUrlLoading(web, "consent://consent/?action=load_complete"))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(View.VISIBLE, web.visibility)

        // The dismiss action carries URL-encoded JSON arguments, here a status of personalized;
        // this stores 3, closes the form dialog and starts the ads.
        client.shouldOverrideUrlLoading(web, "consent://consent/?action=dismiss&args=%7B%22status%22%3A%22personalized%22%7D")
        waitFor("ads init") { AppUtils.adSdkInitializer?.initialized == true }
        assertFalse(ShadowDialog.getShownDialogs().any { it.isShowing && it.findViewById<WebView>(23) != null })
        assertEquals(3, status())
    }

    @Test
    fun unreachableEndpoint_callsFailureListener_noAds() {
        // Nothing listens on loopback port 1, so the request fails. The failure is logged under
        // StatusListener as error 2, the status stays 0 and no ads start.
        System.setProperty(ConsentController.ENDPOINT_PROPERTY, "http://127.0.0.1:1/a/consent")
        launch()
        waitFor("failure") { ShadowLog.getLogsForTag("StatusListener").isNotEmpty() }
        assertEquals("Error 2: Error making request.", ShadowLog.getLogsForTag("StatusListener")[0].msg)
        assertNull(AppUtils.adSdkInitializer)
        assertFalse(AppUtils.ready)
        assertEquals(0, status())
    }

    @Test
    fun non200Reply_isConsentExceptionCode2() {
        ConsentServerStub.start(false)
        // Builds a ConsentForm through the controller's lazy form state without launching the app,
        // so requestConsent can be called directly.
        val form = (ConsentController(app).formState as LazyProvider).get() as ConsentForm
        // These params carry no app data, and the stub answers them with 400, which surfaces as
        // ConsentException code 2 whose cause message begins with the HTTP code.
        val noApp = request.ConsentRequestParams(null, null, null, null, emptyMap(), null, null, null, emptyList())
        val e = runCatching { form.controller.requestConsent(noApp) }.exceptionOrNull() as ConsentException
        assertEquals(2, e.code)
        assertTrue(e.cause!!.message!!.startsWith("Http error code - 400."))

        // A non-200 reply without a body is code 2 too.
        val bare = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        // A length of -1 in sendResponseHeaders sends no body, so the error path must cope with an
        // empty reply.
        bare.createContext("/") { it.requestBody.readAllBytes(); it.sendResponseHeaders(503, -1); it.close() }
        bare.start()
        // Setting the endpoint property redirects the next request of the same form to this
        // server.
        System.setProperty(ConsentController.ENDPOINT_PROPERTY, "http://127.0.0.1:${bare.address.port}/")
        val bareError = runCatching { form.controller.requestConsent(noApp) }.exceptionOrNull()
        bare.stop(0)
        assertEquals(2, (bareError as ConsentException).code)
    }

    /** A form controller showing over a plain activity; dismissals are counted. */
    private class Shown(app: Application, val dismissed: IntArray = IntArray(1)) {
        /**
         * A bare Activity is enough to host the form dialog; the launcher activity is not
         * involved.
         */
        val activity: Activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val form = (ConsentController(app).formState as LazyProvider).get() as ConsentForm
        /**
         * The controller is unwrapped through two provider layers; its DialogState holds the
         * dialog, the host activity and the lifecycle callbacks reference.
         */
        val controller = (form.controller.formState as Provider).get() as ConsentController
        val state = controller.formState as DialogState
        init {
            (controller.self as ConsentFormPage).show(controller, activity, "<html></html>", DismissListener { dismissed[0]++ })
        }
    }

    @Test
    fun handleAction_loadComplete_dismiss_browser_assets_other() {
        // Status 2 is stored first so each dismiss case can show whether it changed the status.
        PrefsReader.getPreferences(app).edit().putInt("consent_status", 2).apply()
        val a = Shown(app)
        val web = a.state.dialog!!.findViewById<WebView>(23)
        // The first load_complete makes the WebView visible; once it has been hidden again, a
        // second load_complete leaves it invisible.
        assertTrue(a.controller.handleAction("load_complete", JSONObject()))
        assertEquals(View.VISIBLE, web.visibility)
        web.visibility = View.INVISIBLE
        a.controller.handleAction("load_complete", JSONObject())
        assertEquals(View.INVISIBLE, web.visibility)

        // unknown status: torn down, listener told, status untouched
        assertTrue(a.controller.handleAction("dismiss", JSONObject().put("status", "maybe")))
        assertTrue(a.state.dialog == null && a.state.host.activity == null && a.state.lifecycleCallbacksRef.get() == null)
        assertEquals(1, a.dismissed[0])
        assertEquals(2, status())

        // Each of these status strings stores 3. A second dismiss on the same controller still
        // returns true, but the listener is called only once.
        for (s in listOf("non_personalized", "personalized", "CONSENT_SIGNAL_NON_PERSONALIZED_ADS",
                "CONSENT_SIGNAL_PERSONALIZED_ADS", "CONSENT_SIGNAL_SUFFICIENT")) {
            PrefsReader.getPreferences(app).edit().putInt("consent_status", 2).apply()
            val b = Shown(app)
            val dialog = b.state.dialog!!
            assertTrue(b.controller.handleAction("dismiss", JSONObject().put("status", s)))
            b.controller.handleAction("dismiss", JSONObject().put("status", s))
            assertFalse(dialog.isShowing)
            assertEquals(s, 1, b.dismissed[0])
            assertEquals(3, status())
        }

        val b = Shown(app)
        assertTrue(b.controller.handleAction("browser", JSONObject().put("url", "https://example.org/x")))
        assertEquals("https://example.org/x", shadowOf(b.activity).nextStartedActivity.dataString)
        // checkActivities(true) makes Robolectric throw when no activity resolves an intent, yet
        // browser still returns true for a URL that nothing opens.
        shadowOf(app).checkActivities(true)
        assertTrue(b.controller.handleAction("browser", JSONObject().put("url", "nothing://opens")))

        assertTrue(b.controller.handleAction("configure_app_assets", JSONObject()))
        // configure_app_assets stores consent_app_assets asynchronously, which is why the test
        // waits.
        waitFor("assets") { PrefsReader.getPreferences(app).getString("consent_app_assets", null) != null }
        // An action the controller does not handle returns false and leaves the dialog in place.
        assertFalse(b.controller.handleAction("resize", JSONObject()))
        assertNotNull(b.state.dialog)
    }
}
