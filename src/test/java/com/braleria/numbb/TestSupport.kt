package com.braleria.numbb

import android.content.Intent
import android.os.Looper
import app.about.AppUtils
import consent.ConsentController
import consent.ConsentServerStub
import keystore.FakeAndroidKeyStore
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** Starts the app as the launcher does, with the stand-ins a device or server would provide. */
object TestSupport {
    private val launched = ArrayList<ActivityController<ActivityNB>>()

    fun launch(): ActivityController<ActivityNB> {
        // Each test is a new process to the app: clear what an earlier test left in its statics.
        ConsentController.instance = null
        AppUtils.ready = false
        AppUtils.adsInitStarted = false
        AppUtils.adSdkInitializer = null
        AppUtils.prefsCache = null
        FakeAndroidKeyStore.install()
        // The consent server stand-in on loopback, unless a test pointed the endpoint elsewhere.
        if (System.getProperty(ConsentController.ENDPOINT_PROPERTY) == null) ConsentServerStub.start(false)
        val controller = Robolectric.buildActivity(
            ActivityNB::class.java,
            Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        ).setup()
        // The lobby is shown from a post of the start thread (DelayedTask kind 0): wait for it.
        val fragments = controller.get().supportFragmentManager
        for (i in 0 until 200) {
            idle()
            if (fragments.findFragmentByTag("LobbyFragment") != null) break
            Thread.sleep(10)
        }
        launched.add(controller)
        return controller
    }

    /** Ends what this test launched, so that no later test's night-mode change reaches it. */
    fun finishAll() {
        for (c in launched) if (!c.get().isDestroyed) c.pause().stop().destroy()
        launched.clear()
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()
}
