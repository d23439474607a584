/*
 * Full-screen callback for the interstitial that clears every AdManager field on dismissal or on a
 * failure to show: the ad, both flags, both timestamps and the cooldown key. After either event,
 * isAdReady reports false until a new ad is loaded.
 */
package app.about;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;

public final class FullScreenAdCallback extends FullScreenContentCallback {

    @Override
    public final void onAdDismissedFullScreenContent() {
        AdManager.interstitialAd = null;
        AdManager.adLoading = false;
        AdManager.adShowing = false;
        AdManager.lastLoadTime = 0L;
        AdManager.lastShowTime = 0L;
        AdManager.cooldownPrefKey = null;
        }

    @Override
    public final void onAdFailedToShowFullScreenContent(AdError adError) {
        AdManager.interstitialAd = null;
        AdManager.adLoading = false;
        AdManager.adShowing = false;
        AdManager.lastLoadTime = 0L;
        AdManager.lastShowTime = 0L;
        AdManager.cooldownPrefKey = null;
    }

    @Override
    public final void onAdShowedFullScreenContent() {
        // No action performed when ad is displayed.
    }

}
