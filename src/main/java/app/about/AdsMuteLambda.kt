/*
 * Kind 0 mutes ad audio through a zero app volume, and other kinds dismiss the passed dialog.
 * `INSTANCE` is the shared muting object.
 */
package app.about

import com.google.android.gms.ads.MobileAds

class AdsMuteLambda(
    val kind: Int
) : (Any?) -> Unit {
    override fun invoke(value: Any?) {
        when (kind) {
            0 -> MobileAds.setAppVolume(0.0f)
            else -> (value as MessageDialogFragment).dismissSafely()
        }
    }

    companion object {
        @JvmField
        val INSTANCE = AdsMuteLambda(0)
    }
}
