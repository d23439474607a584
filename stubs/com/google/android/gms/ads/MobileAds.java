// Stand-in for the Google Mobile Ads SDK (not served here): only the members the app calls.
// Initialisation completes on the main looper and reports no adapter ready.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.Collections;

public final class MobileAds {
    private static InitializationStatus status;
    private static float appVolume = 1.0f;

    private MobileAds() {
    }

    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            status = new InitializationStatus(Collections.emptyMap());
            listener.onInitializationComplete(status);
        });
    }

    /** Null until initialisation has completed. */
    public static InitializationStatus getInitializationStatus() {
        return status;
    }

    public static void setAppVolume(float volume) {
        appVolume = volume;
    }
}
