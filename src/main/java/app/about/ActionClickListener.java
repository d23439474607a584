/*
 * Handles a click on a RateAppFragment control, with the branch fixed by the action code given to
 * the constructor. Action 0 opens the AppUi update dialog with a ReviewCheckLambda callback, 1
 * navigates to destination 110, 2 opens a share chooser with plain text, and any other value opens
 * a store search with a VIEW intent. Each branch reads the fragment's hostContext when the click
 * happens, not when the listener is built.
 */
package app.about;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.braleria.numbb.R;

public final class ActionClickListener implements View.OnClickListener {

    public final int action;
    public final RateAppFragment fragment;

    @Override
    public final void onClick(View view) {
        RateAppFragment fragment = this.fragment;
        switch (this.action) {
            case 0:
                // The values 1000L and false go to AppUi.showUpdateDialog unchanged, and the
                // callback is bound to this same fragment with id 1.
                AppUi.showUpdateDialog(fragment.hostContext, 1000L, false, new ReviewCheckLambda(fragment, 1));
                return;
            case 1:
                AppUtils.navigateTo((androidx.fragment.app.FragmentActivity) fragment.hostContext, 110);
                return;
            case 2:
                Context shareContext = fragment.hostContext;
                String title = shareContext.getString(R.string.share_title);
                String judgeText = shareContext.getString(R.string.share_text);
                try {
                    // The shared text is the title in square brackets, a blank line, the share
                    // text, another blank line and the link. Any exception from startActivity is
                    // swallowed, so the click never throws.
                    String appLink = "[ " + title + " ]\n\n" + judgeText + "\n\nhttps://share.example/app";
                    if (shareContext != null) {
                        shareContext.startActivity(Intent.createChooser(new Intent("android.intent.action.SEND").putExtra("android.intent.extra.TEXT", appLink).setType("text/plain"), title));
                        return;
                    }
                    return;
                } catch (Exception unused) {
                    return;
                }
            default:
                Context context = fragment.hostContext;
                if (context != null) {
                    try {
                        // Starting this activity fails when no app handles the market scheme; the
                        // exception is dropped and the click then does nothing.
                        context.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("market://search?q=pub:\"Example Studio\"")));
                        return;
                    } catch (Exception unused2) {
                        return;
                    }
                }
                return;
        }
    }

    public ActionClickListener(RateAppFragment rateAppFragment, int action) {
        this.action = action;
        this.fragment = rateAppFragment;
    }
}
