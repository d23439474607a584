package consent;

import android.view.View;
import android.webkit.WebView;

/** Reveals the form's web view once the form reports load_complete, if the form is still up. */
public final class ActionCallback {
    public final WebView webView;

    public ActionCallback(WebView webView) {
        this.webView = webView;
    }

    public void onLoaded(DialogState state) {
        if (state.dialog != null) {
            webView.setVisibility(View.VISIBLE);
        }
    }
}
