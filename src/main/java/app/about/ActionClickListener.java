package app.about;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.braleria.numbb.R;

/**
 * Click handler for RateAppFragment buttons, chosen by action: 0 shows the update dialog, 1
 * navigates to destination 110, 2 opens a share chooser, and any other value opens a store search.
 */
public final class ActionClickListener implements View.OnClickListener {

    public final int action;
    public final RateAppFragment fragment;

    @Override
    public final void onClick(View view) {
        int selected = this.action;
        RateAppFragment fragment = this.fragment;
        Context context = null;
        switch (selected) {
            case 0:
                Context context2 = fragment.hostContext;
                if (context2 != null) {
                    context = context2;
                }
                AppUi.showUpdateDialog(context, 1000L, false, new ReviewCheckLambda(fragment, 1));
                return;
            case 1:
                Context context3 = fragment.hostContext;
                if (context3 != null) {
                    context = context3;
                }
                AppUtils.navigateTo((androidx.fragment.app.FragmentActivity) context, 110);
                return;
            case 2:
                Context shareContext = fragment.hostContext;
                String title = shareContext.getString(R.string.share_title);
                String judgeText = fragment.hostContext.getString(R.string.share_text);
                try {
                    // The shared text is the title in brackets, a blank line, the judge text,
                    // another blank line, then the share link.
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
                Context context7 = fragment.hostContext;
                if (context7 != null) {
                    context = context7;
                }
                // Without a context the store search is skipped. If no app handles the market:
                // URI, the exception is swallowed.
                if (context != null) {
                    try {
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
