package com.google.android.gms.internal.ads;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import consent.ActionCallback;
import consent.ActivityCallbacks;
import consent.ConsentController;
import consent.ConsentStore;
import consent.DialogState;

import context.AppContextHolder;

import listener.DismissListener;

/**
 * The consent form page: a plain dialog holding a web view with the form's content. The web view
 * (id c) stays hidden until the form sends load_complete; consent:// links go to the form
 * controller's handleConsentUrl. d turns true once shown; a page is shown once.
 */
public final class I6 {
    public final Application a;
    public final ConsentStore b;
    public final int c;
    public boolean d;

    public I6(Application a, ConsentStore b, int c, boolean d) {
        this.a = a;
        this.b = b;
        this.c = c;
        this.d = d;
    }

    public void show(ConsentController form, Activity activity, String content, DismissListener listener) {
        if (d) {
            return;
        }
        d = true;
        DialogState state = (DialogState) form.formState;
        WebView webView = new WebView(activity);
        webView.setId(c);
        webView.setVisibility(View.INVISIBLE);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url == null || !url.startsWith("consent://")) {
                    return false;
                }
                form.handleConsentUrl(url);
                return true;
            }
        });
        state.host.activity = activity;
        state.loadCallbackRef.set(new ActionCallback(webView));
        state.dismissListenerRef.set(listener);
        ActivityCallbacks callbacks = new ActivityCallbacks(new AppContextHolder(a), state);
        state.lifecycleCallbacksRef.set(callbacks);
        a.registerActivityLifecycleCallbacks(callbacks);
        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(webView);
        dialog.setCancelable(false);
        state.dialog = dialog;
        webView.loadDataWithBaseURL(null, content, "text/html", "UTF-8", null);
        dialog.show();
    }
}
