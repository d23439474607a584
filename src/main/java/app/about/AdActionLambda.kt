/*
 * Puts several dialog and ad actions into one function object, where `kind` picks the action and
 * `target` holds what it acts on. Kind 0 starts an interstitial load for a fragment activity, and
 * kind 1 linkifies a dialog's message. Kind 2 closes a dialog and leaves the game, and kind 3
 * closes a dialog and then runs a stored block. Any other kind turns the value into text, and only
 * that case returns something other than `Unit`.
 */
package app.about

import android.text.util.Linkify
import app.crypto.CipherHelper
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
     * This constructor fixes kind 3, so the target it stores is a `() -> Unit` when `invoke` casts
     * it.
     */
    constructor(lambdaBody: () -> Unit) {
        this.kind = 3
        this.target = lambdaBody
    }

    override fun invoke(value: Any?): Any? {
        when (kind) {
            0 -> {
                // The ad unit id comes from two decoding steps applied to `AppUtils.colorTable`.
                val adUnitId = CipherHelper(3).decrypt(null, ConsentController().decryptString(2, AppUtils.colorTable))
                // An empty decoded ad unit skips loading, and `adLoading` stays unchanged.
                if (adUnitId.isNotEmpty()) {
                    val request = AdRequest.Builder().build()
                    val activity = target as androidx.fragment.app.FragmentActivity
                    // The load finishes later, but `adLoading` is set right after the request,
                    // before `InterstitialLoadCallback` gets any result.
                    InterstitialAd.load(activity, adUnitId, request, InterstitialLoadCallback(activity))
                    AdManager.adLoading = true
                }
            }
            1 -> {
                val dialog = target as MessageDialogFragment
                // When the dialog has no message view yet, nothing is linkified.
                dialog.messageView?.let { Linkify.addLinks(it, Linkify.WEB_URLS) }
            }
            2 -> {
                (value as MessageDialogFragment).dismissSafely()
                val fragment = target as MastermindFragment
                // The abort event and thread stop happen only for a running game. The exit with ad
                // runs in every case.
                if (fragment.isRunning) {
                    fragment.context?.let { FirebaseAnalytics.getInstance(it).logEvent("user_game_abort", null) }
                    fragment.stopThreads()
                    fragment.isRunning = false
                }
                fragment.showAdAndExit()
            }
            3 -> {
                (value as MessageDialogFragment).dismissSafely()
                @Suppress("UNCHECKED_CAST")
                (target as () -> Unit).invoke()
            }
            else -> return if (value === target) "(this Collection)" else value.toString()
        }
        return Unit
    }
}
