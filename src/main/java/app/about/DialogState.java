/*
 * Mutable holder for a dialog's settings, views, timer and show flags, plus a lazily created
 * MessageDialogFragment. getDialog builds the fragment on its first call, hands it this holder's
 * context, and returns that same instance afterwards. A context assigned later therefore does not
 * reach an already created dialog.
 */
package app.about;

import android.content.Context;
import android.widget.ProgressBar;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;

import java.util.Timer;

public final class DialogState {

    public boolean         cancelable;
    public Context         context;
    public AppCompatTextView messageView;
    public LinearLayoutCompat layout;
    public String          title;
    public String          message;

    public MessageDialogFragment dialog;
    public ProgressBar           progressBar;
    public Timer                 timer;
    public boolean               showing;
    public int                   backgroundColor;
    public int                   textColor;
    public boolean               isShown;

    public final MessageDialogFragment getDialog() {
        if(this.dialog == null) {
            MessageDialogFragment dialog = new MessageDialogFragment();
            dialog.context = context;
            this.dialog = dialog;
        }
        return this.dialog;
    }
}
