/*
 * Holds the current interstitial ad and its load and show bookkeeping in static fields that the
 * load and full-screen callbacks write, and answers two timing checks from them: whether a stored
 * last-shown time is still inside a cooldown of a given number of minutes, and whether the held ad
 * is still fresh for its mediation adapter.
 */
package app.about;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.ads.ResponseInfo;
import com.google.android.gms.ads.interstitial.InterstitialAd;

import kotlin.text.StringsKt;

import prefs.PrefsReader;

public abstract class AdManager {

    public static InterstitialAd interstitialAd;
    public static boolean adLoading   = false;
    public static boolean adShowing   = false;
    public static long lastLoadTime;
    public static long    lastShowTime = 0L;

    public static String cooldownPrefKey;

    /**
     * A missing or unparseable stored time counts as 0, which ends the cooldown; for example, 30
     * minutes adds 1,800,000 ms to the stored epoch time before comparing with now.
     */
    public static boolean isWithinCooldown(Context ctx, long minutes) {
        SharedPreferences prefs = PrefsReader.getPreferences(ctx.getApplicationContext());
        String cooldownKey = AdManager.cooldownPrefKey;
        String storedTime = "";
        if(prefs != null) {
            try {
                String v = prefs.getString(cooldownKey, "");
                if(v != null) storedTime = v;
            } catch(Exception ignored) {}
        }
        long lastShown;
        try {
            lastShown = Long.parseLong(storedTime);
        } catch(Exception ignored) {
            lastShown = 0L;
        }
        long cooldownMs = minutes * 60000L;
        long now = System.currentTimeMillis();
        return cooldownMs + lastShown > now;
    }

    public static boolean isAdReady() {
        if (interstitialAd == null) return false;
        ResponseInfo info = interstitialAd.getResponseInfo();
        String net = info != null ? info.getMediationAdapterClassName() : "";
        if (net == null) net = "";
        // Facebook-mediated ads count as ready for 59 min, others for 3 h 59 min.
        long ttl = StringsKt.contains(net, "Facebook", false) ? 3540000L : 14340000L;
        // Freshness is measured from lastLoadTime, which the load callback sets on success and the
        // full-screen callback resets to 0.
        return ttl + lastLoadTime > System.currentTimeMillis();
   }
}
