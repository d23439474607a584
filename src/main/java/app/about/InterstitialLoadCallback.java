/*
 * Load callback for interstitial ads that writes its outcome into AdManager's static state. A
 * failure drops any held ad and clears the loading flag and load time. A success stores the ad,
 * stamps lastLoadTime for isAdReady's freshness window and attaches a paid-event listener built
 * with the activity.
 */
package app.about;

import android.app.Activity;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import app.listeners.CallbackAdapter;

public final class InterstitialLoadCallback extends InterstitialAdLoadCallback {

    public InterstitialLoadCallback(FragmentActivity activity) {
        super();
        this.activity = activity;
    }

    public final FragmentActivity activity;

    @Override
    public final void onAdFailedToLoad(LoadAdError loadAdError) {
        AdManager.interstitialAd = null;
        AdManager.adLoading = false;
        AdManager.lastLoadTime = 0L;
    }

    @Override
    public final void onAdLoaded(InterstitialAd ad) {
        Activity activity = this.activity;
        // A result that arrives after the activity is destroyed or finishing is discarded, and
        // AdManager is left unchanged.
        if (activity.isDestroyed() || activity.isFinishing()) {
            return;
        }

        AdManager.interstitialAd = ad;
        AdManager.adLoading = false;
        AdManager.adShowing = false;
        AdManager.lastLoadTime = System.currentTimeMillis();
        InterstitialAd currentAd = AdManager.interstitialAd;
        if (currentAd != null) {
            currentAd.setOnPaidEventListener(new CallbackAdapter(1, activity));
        }
    }
}
