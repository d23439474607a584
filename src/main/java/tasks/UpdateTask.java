/*
 * One consent info update, run off the main thread. buildParams gathers app version, screen
 * metrics, locale, stored form values and debug geography, and requestConsent sends them. The
 * reply's form HTML is kept in the store's memory and its status in preferences. Either listener
 * is called through the dispatcher's executor, so it runs on the main thread however the request
 * ends.
 */
package tasks;

import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.DisplayMetrics;

import callback.StatusListener;

import consent.ActionDispatcher;
import consent.AppInfo;
import consent.ConsentController;
import consent.ConsentException;
import consent.ConsentResponse;
import consent.ConsentStore;
import consent.DebugParam;
import consent.DeviceInfo;

import display.ScreenInfo;

import listener.SuccessListener;

import params.RequestParameters;

import request.ConsentRequestParams;

import sdk.SdkInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executor;

/**
 * Runs on the request controller's worker executor: sends the app's and device's details, stores
 * the reply's status and form, then tells one of the listeners on the main thread.
 */
public final class UpdateTask implements Runnable {
    public final ConsentController controller;
    public final Activity activity;
    public final RequestParameters params;
    public final SuccessListener onSuccess;
    public final StatusListener onFailure;

    public UpdateTask(ConsentController controller, Activity activity, RequestParameters params,
            SuccessListener onSuccess, StatusListener onFailure) {
        this.controller = controller;
        this.activity = activity;
        this.params = params;
        this.onSuccess = onSuccess;
        this.onFailure = onFailure;
    }

    @Override
    public void run() {
        ConsentStore store = (ConsentStore) controller.infoProvider;
        Executor main = ((ActionDispatcher) controller.dispatcher).executor;
        try {
            // Only ConsentException is caught; it skips the store writes, so the previous status
            // and form stay.
            ConsentResponse response = controller.requestConsent(buildParams(store));
            // Both store writes happen before onSuccess is posted, so a listener that reads the
            // store sees the new reply.
            store.formContent = response.body;
            store.preferences.edit().putInt("consent_status", response.status).apply();
            main.execute(onSuccess::onSuccess);
        } catch (ConsentException e) {
            main.execute(() -> onFailure.onFailure(e));
        }
    }

    ConsentRequestParams buildParams(ConsentStore store) {
        Application application = (Application) controller.self;
        String version = null;
        try {
            // Flag 0 asks for the plain package info; if the package is not found, version stays
            // null and AppInfo carries null.
            version = application.getPackageManager().getPackageInfo(application.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        ScreenInfo screen = new ScreenInfo(metrics.widthPixels, metrics.heightPixels, (double) metrics.density,
                new ArrayList<>());
        List<DebugParam> debug = new ArrayList<>();
        // Example: debugGeography 1 adds GEO_OVERRIDE_EEA and 2 adds GEO_OVERRIDE_NON_EEA; 0 or
        // any other value leaves the list empty.
        if (params.debugGeography == 1) {
            debug.add(DebugParam.GEO_OVERRIDE_EEA);
        } else if (params.debugGeography == 2) {
            debug.add(DebugParam.GEO_OVERRIDE_NON_EEA);
        }
        // OS type 3 marks Android, as DeviceInfo documents; AppInfo kind 2 describes the app, with
        // a null publisher name.
        return new ConsentRequestParams(null, new DeviceInfo(3, Build.MODEL, Build.VERSION.SDK_INT),
                Locale.getDefault().toLanguageTag(), null, store.storedInfos(), screen,
                new AppInfo(application.getPackageName(), null, version, 2), (SdkInfo) controller.sdkProvider, debug);
    }
}
