package com.braleria.numbb

import android.content.Intent
import android.os.Looper
import keystore.FakeAndroidKeyStore
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** Starts the app as the launcher does, with the stand-ins a device or server would provide. */
object TestSupport {
    fun launch(): ActivityController<ActivityNB> {
        FakeAndroidKeyStore.install()
        val controller = Robolectric.buildActivity(
            ActivityNB::class.java,
            Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        ).setup()
        idle()
        return controller
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()
}
