package app.listeners

import accessibility.AccessibilityCommand
import accessibility.CommandArgs
import android.content.ClipData
import android.graphics.Canvas
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import androidx.appcompat.widget.B_2
import androidx.core.view.a0_2
import androidx.core.view.c_2
import androidx.core.view.d_2
import androidx.fragment.app.C
import app.about.AdManager
import com.google.android.gms.ads.AdValue
import com.google.android.gms.ads.OnPaidEventListener
import com.google.android.gms.ads.ResponseInfo
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.material.bottomsheet.BottomSheetDragHandleView
import com.google.android.material.canvas.CanvasCompat
import com.google.android.material.carousel.MaskableFrameLayout
import com.google.android.material.navigation.NavigationView
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.internal.ConfigContainer
import com.google.firebase.remoteconfig.internal.ConfigFetchHandler
import tasks.PendingTask
import tasks.PendingTaskImpl
import tasks.ResultContinuation
import tasks.TaskContinuation

/**
 * One adapter serves several callback interfaces. `target` is cast to whatever type the called
 * method expects, so a `kind`/`target` pair that does not match fails with ClassCastException only
 * when that callback fires.
 */
class CallbackAdapter : OnPaidEventListener, ResultContinuation, AccessibilityCommand, CanvasCompat.CanvasOperation, TaskContinuation {

    val kind: Int
    val target: Any

    /**
     * A bare action always gets kind 2, which `then` treats as "run the action and pass the
     * incoming task through unchanged".
     */
    constructor(action: () -> Unit) {
        kind = 2
        target = action
    }

    constructor(kind: Int, target: Any) {
        this.kind = kind
        this.target = target
    }

    fun commitContent(
        info: ContentCompat,
        flags: Int,
        opts: Bundle?
    ): Boolean {
        var opts = opts
        val sdkInt = Build.VERSION.SDK_INT
        // On API 25+ with flag bit 0 set, permission for the content is requested first. If that
        // request throws, the content is rejected with false and nothing is committed.
        if (sdkInt >= 25
            && (flags and 1) != 0
        ) {
            try {
                (info.impl as InputContentImpl).requestPermission()
            } catch (e: Exception) {
                return false
            }
            val inputContentInfo = (info.impl as InputContentImpl).getInputContentInfo() as Parcelable?
            if (opts == null) {
                opts = Bundle()
            } else {
                opts = Bundle(opts)
            }
            opts.putParcelable("androidx.core.view.extra.INPUT_CONTENT_INFO", inputContentInfo)
        }
        val content = info.impl as InputContentImpl
        val clipData =
            ClipData(
                content.getDescription(),
                ClipData.Item(content.getContentUri())
            )
        // Both branches use the same clip data and the same value 2; only the builder
        // implementation differs by API level.
        val clipBuilder: c_2 = if (sdkInt >= 31) {
            ContentCompat(clipData, 2)
        } else {
            d_2().apply {
                b = clipData
                c = 2
            }
        }
        clipBuilder.a(content.getLinkUri())
        clipBuilder.setExtras(opts)
        val build = clipBuilder.build()
        // True only when a0_2.j returns null.
        return a0_2.j(target as B_2, build) == null
    }

    override fun proceed(result: Any?): PendingTask {
        return ConfigFetchHandler.b(target as ConfigFetchHandler.FetchResponse, result as ConfigContainer?)
    }

    override fun onPaidEvent(value: AdValue) {
        val mAdView: InterstitialAd? = AdManager.interstitialAd
        val responseInfo: ResponseInfo? = mAdView?.responseInfo
        val mFirebaseAnalytics: FirebaseAnalytics = FirebaseAnalytics.getInstance(target as C)
        var adSource = ""
        if (responseInfo != null) {
            adSource =
                responseInfo.getLoadedAdapterResponseInfo()?.getAdSourceInstanceName().orEmpty()
        }
        // AdValue reports micros, so 1,250,000 is logged as a value of 1.25 in the given currency.
        val precisionType = value.valueMicros
        val currencyCode = value.currencyCode
        // Only these three source names are logged, matched case-insensitively. Any other name
        // logs nothing, as does the empty name used when no interstitial or response info is
        // available.
        if (adSource.equals("APS", true)) {
            val bundle = Bundle()
            bundle.putString("ad_platform", "AdMob")
            bundle.putString("ad_source", "APS")
            bundle.putString("ad_format", "Interstitial")
            bundle.putString("ad_unit_name", "APS - " + "Interstitial")
            bundle.putDouble("value", precisionType / 1000000.0)
            bundle.putString("currency", currencyCode)
            mFirebaseAnalytics.logEvent("ad_impression", bundle)
        } else if (adSource.equals("Fyber", true)) {
            val bundle = Bundle()
            bundle.putString("ad_platform", "AdMob")
            bundle.putString("ad_source", "Fyber")
            bundle.putString("ad_format", "Interstitial")
            bundle.putString("ad_unit_name", "Fyber - " + "Interstitial")
            bundle.putDouble("value", precisionType / 1000000.0)
            bundle.putString("currency", currencyCode)
            mFirebaseAnalytics.logEvent("ad_impression", bundle)
        } else if (adSource.equals("UTW", true)) {
            val bundle = Bundle()
            bundle.putString("ad_platform", "AdMob")
            bundle.putString("ad_source", "UTW")
            bundle.putString("ad_format", "Interstitial")
            bundle.putString("ad_unit_name", "UTW - " + "Interstitial")
            bundle.putDouble("value", precisionType / 1000000.0)
            bundle.putString("currency", currencyCode)
            mFirebaseAnalytics.logEvent("ad_impression", bundle)
        }
    }

    override fun perform(v: View, args: CommandArgs?): Boolean {
        return BottomSheetDragHandleView.c(target as BottomSheetDragHandleView, v)
    }

    override fun run(canvas: Canvas) {
        // Kind 4 draws through MaskableFrameLayout; every other kind is treated as a
        // NavigationView target.
        when (kind) {
            4 -> MaskableFrameLayout.b(target as MaskableFrameLayout, canvas)
            else -> NavigationView.a(target as NavigationView, canvas)
        }
    }

    override fun then(task: PendingTask): Any? {
        return when (kind) {
            2 -> {
                (target as Function0<*>).invoke()
                task
            }
            else -> FirebaseRemoteConfig.d(target as PendingTaskImpl, task)
        }
    }
}
