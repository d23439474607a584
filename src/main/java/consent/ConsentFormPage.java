/*
 * Shows a web view, with JavaScript on and loaded with the reply's HTML, inside a dialog that
 * cannot be cancelled over the given activity. Before the dialog is shown, it records the host
 * activity, the load callback, the dismiss listener and a lifecycle listener in the form's
 * DialogState.
 */
package consent;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import context.AppContextHolder;

import listener.DismissListener;

/**
 * The consent form page: a plain dialog holding a web view with the form's content. The web view
 * (id webViewId) stays hidden until the form sends load_complete; consent:// links go to the form
 * controller's handleConsentUrl. shown turns true once shown; a page is shown once.
 */
public final class ConsentFormPage {
    public final Application application;
    public final ConsentStore store;
    public final int webViewId;
    public boolean shown;

    public ConsentFormPage(Application application, ConsentStore store, int webViewId, boolean shown) {
        this.application = application;
        this.store = store;
        this.webViewId = webViewId;
        this.shown = shown;
    }

    public void show(ConsentController form, Activity activity, String content, DismissListener listener) {
        // Only the first call shows anything; later calls leave the state and their listener
        // untouched.
        if (shown) {
            return;
        }
        shown = true;
        DialogState state = (DialogState) form.formState;
        WebView webView = new WebView(activity);
        webView.setId(webViewId);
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
        ActivityCallbacks callbacks = new ActivityCallbacks(new AppContextHolder(application), state);
        state.lifecycleCallbacksRef.set(callbacks);
        // Registered on the application rather than the activity, so it hears the host's
        // onActivityDestroyed and can dismiss the dialog then.
        application.registerActivityLifecycleCallbacks(callbacks);
        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(webView);
        dialog.setCancelable(false);
        state.dialog = dialog;
        // With a null base URL and history URL the HTML loads as given; the view stays INVISIBLE
        // until ActionCallback reveals it.
        webView.loadDataWithBaseURL(null, content, "text/html", "UTF-8", null);
        dialog.show();
    }
}
