package app.about

import android.text.util.Linkify
import app.codec.TextDecoder
import consent.ConsentController
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.firebase.analytics.FirebaseAnalytics

class AdActionLambda : (Any?) -> Any? {
    val kind: Int
    val target: Any?

    constructor(kind: Int, target: Any?) {
        this.kind = kind
        this.target = target
    }

    /**
     * A plain lambda always maps to kind 3, which dismisses the dialog and then runs it.
     */
    constructor(lambdaBody: () -> Unit) {
        this.kind = 3
        this.target = lambdaBody
    }

    override fun invoke(value: Any?): Any? {
        when (kind) {
            0 -> {
                val adUnitId = TextDecoder(3).decode(null, ConsentController().decryptBytes(2, ConsentInfo.encodedAdUnits))
                // An empty decoded ad unit skips loading, and `isAdLoading` stays unchanged.
                if (adUnitId.isNotEmpty()) {
                    val request = AdRequest.Builder().build()
                    val activity = target as androidx.fragment.app.C
                    InterstitialAd.load(activity, adUnitId, request, InterstitialLoadCallback(activity))
                    InterstitialAdManager.isAdLoading = true
                }
            }
            1 -> {
                val dialog = target as MessageDialog
                dialog.messageView?.let { Linkify.addLinks(it, 1) }
            }
            2 -> {
                (value as MessageDialog).dismissSafely()
                val fragment = target as GameFragment
                // The abort event and thread stop happen only for a paused game. The exit with ad
                // runs in every case.
                if (fragment.wasPaused) {
                    fragment.activityContext?.let { FirebaseAnalytics.getInstance(it).logEvent("user_game_abort", null) }
                    fragment.stopThreads()
                    fragment.wasPaused = false
                }
                fragment.showAdAndExit()
            }
            3 -> {
                (value as MessageDialog).dismissSafely()
                @Suppress("UNCHECKED_CAST")
                (target as () -> Unit).invoke()
            }
            else -> return if (value === target) "(this Collection)" else value.toString()
        }
        // Every branch except the last returns Unit.
        return Unit
    }
}
