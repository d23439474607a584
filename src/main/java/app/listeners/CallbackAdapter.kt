/*
 * Adapts one target object to three callback interfaces, each of which casts target to the type it
 * needs. That type is a View for committed keyboard content, a FragmentActivity for paid ad
 * events, and a no-argument function for task continuations. onCommitContent passes content
 * committed by an input method to the view's content receivers. onPaidEvent logs interstitial ad
 * revenue for three ad sources to Firebase Analytics, and then runs the function when a task
 * finishes. A target of the wrong type makes the cast throw.
 */
package app.listeners

import android.content.ClipData
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import androidx.core.view.ContentInfoCompat
import androidx.core.view.ViewCompat
import androidx.core.view.inputmethod.InputConnectionCompat
import androidx.core.view.inputmethod.InputContentInfoCompat
import androidx.fragment.app.FragmentActivity
import app.about.AdManager
import com.google.android.gms.ads.AdValue
import com.google.android.gms.ads.OnPaidEventListener
import com.google.android.gms.ads.ResponseInfo
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.Task
import com.google.firebase.analytics.FirebaseAnalytics

class CallbackAdapter : OnPaidEventListener, InputConnectionCompat.OnCommitContentListener, Continuation<Any?, Any?> {

    /**
     * Set to 2 by the function constructor; the shown callbacks choose their behavior by
     * interface, not by this value.
     */
    val kind: Int
    val target: Any

    constructor(action: () -> Unit) {
        kind = 2
        target = action
    }

    constructor(kind: Int, target: Any) {
        this.kind = kind
        this.target = target
    }

    override fun onCommitContent(
        info: InputContentInfoCompat,
        flags: Int,
        opts: Bundle?
    ): Boolean {
        var opts = opts
        val sdkInt = Build.VERSION.SDK_INT
        // From API 25 the input method can grant temporary read access. The permission is
        // requested before the receiver reads the URI, and a failed request rejects the content.
        if (sdkInt >= Build.VERSION_CODES.N_MR1
            && (flags and InputConnectionCompat.INPUT_CONTENT_GRANT_READ_URI_PERMISSION) != 0
        ) {
            try {
                info.requestPermission()
            } catch (e: Exception) {
                return false
            }
            // The framework InputContentInfo is stored in a copy of opts, so the caller's bundle
            // is not modified.
            val inputContentInfo = info.unwrap() as Parcelable?
            if (opts == null) {
                opts = Bundle()
            } else {
                opts = Bundle(opts)
            }
            opts.putParcelable("androidx.core.view.extra.INPUT_CONTENT_INFO", inputContentInfo)
        }
        val clipData =
            ClipData(
                info.getDescription(),
                ClipData.Item(info.getContentUri())
            )
        // Source 2 is the input method; the builder's implementation differs by API level.
        val clipBuilder = ContentInfoCompat.Builder(clipData, ContentInfoCompat.SOURCE_INPUT_METHOD)
        clipBuilder.setLinkUri(info.getLinkUri())
        clipBuilder.setExtras(opts)
        val payload = clipBuilder.build()
        // True only when the view's receiver consumed all of it (null remainder).
        return ViewCompat.performReceiveContent(target as View, payload) == null
    }

    override fun onPaidEvent(value: AdValue) {
        val interstitialAd: InterstitialAd? = AdManager.interstitialAd
        val responseInfo: ResponseInfo? = interstitialAd?.responseInfo
        // The activity is cast before the source check, so a target that is not an activity throws
        // even when nothing would be logged.
        val analytics: FirebaseAnalytics = FirebaseAnalytics.getInstance(target as FragmentActivity)
        var adSource = ""
        if (responseInfo != null) {
            adSource =
                responseInfo.getLoadedAdapterResponseInfo()?.getAdSourceInstanceName().orEmpty()
        }
        val valueMicros = value.valueMicros
        val currencyCode = value.currencyCode
        // Only these three source names, compared ignoring case, log an event; a null response
        // info or any other source logs nothing.
        if (adSource.equals("APS", true)) {
            val bundle = Bundle()
            bundle.putString("ad_platform", "AdMob")
            bundle.putString("ad_source", "APS")
            bundle.putString("ad_format", "Interstitial")
            bundle.putString("ad_unit_name", "APS - " + "Interstitial")
            // Micros are converted to currency units: 1250000 micros are logged as 1.25.
            bundle.putDouble("value", valueMicros / 1000000.0)
            bundle.putString("currency", currencyCode)
            analytics.logEvent("ad_impression", bundle)
        } else if (adSource.equals("Fyber", true)) {
            val bundle = Bundle()
            bundle.putString("ad_platform", "AdMob")
            bundle.putString("ad_source", "Fyber")
            bundle.putString("ad_format", "Interstitial")
            bundle.putString("ad_unit_name", "Fyber - " + "Interstitial")
            bundle.putDouble("value", valueMicros / 1000000.0)
            bundle.putString("currency", currencyCode)
            analytics.logEvent("ad_impression", bundle)
        } else if (adSource.equals("UTW", true)) {
            val bundle = Bundle()
            bundle.putString("ad_platform", "AdMob")
            bundle.putString("ad_source", "UTW")
            bundle.putString("ad_format", "Interstitial")
            bundle.putString("ad_unit_name", "UTW - " + "Interstitial")
            bundle.putDouble("value", valueMicros / 1000000.0)
            bundle.putString("currency", currencyCode)
            analytics.logEvent("ad_impression", bundle)
        }
    }

    /**
     * Runs the stored function and returns the incoming task itself, so a task continued through
     * this adapter completes with that Task object as its result.
     */
    override fun then(task: Task<Any?>): Any? {
        (target as Function0<*>).invoke()
        return task
    }
}
