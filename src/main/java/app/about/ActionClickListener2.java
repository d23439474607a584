/*
 * Runs one About-screen action per click, chosen by the integer passed at construction. Actions 0,
 * 1 and 2 all show the version dialog. Action 3 builds a message dialog with an OK button. Action
 * 4 navigates the host's activity with code 900. Any other value opens a web page through a VIEW
 * intent.
 */
package app.about;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.braleria.numbb.ActivityNB;
import com.braleria.numbb.R;

public final class ActionClickListener2 implements View.OnClickListener {
    public final int action;
    public final AboutFragment host;

    public ActionClickListener2(AboutFragment aboutFragment, int action) {
        this.action = action;
        this.host = aboutFragment;
    }

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                AppUtils.showVersionDialog(this.host.context);
                return;
            case 1:
                AppUtils.showVersionDialog(this.host.context);
                return;
            case 2:
                AppUtils.showVersionDialog(this.host.context);
                return;
            case 3:
                Context context = this.host.context;
                // The dialog is built and shown from the host's context, but its message string is
                // resolved through the dialog's own context.
                MessageDialogFragment dialog = AppUtils.buildMessageDialog(context);
                dialog.setTitleRes(R.string.AboutAppDialog_Title2);
                dialog.setMessage(dialog.context.getString(R.string.AboutAppDialog_Message2));
                dialog.setNeutralButtonRes(android.R.string.ok, null);
                dialog.showFromContext(context);
                return;
            case 4:
                // The host's context must be an ActivityNB, or this cast throws
                // ClassCastException.
                AppUtils.navigateTo((ActivityNB) this.host.context, 900);
                return;
            default:
                // Every action value outside 0 to 4, including negative ones, lands here. The page
                // is opened through the fragment's startActivity.
                this.host.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("http://www.vendor.example/asset/opt-out-of-ads-personalization.html")));
                return;
        }
    }
}
