/*
 * Timer task that, when it fires, calls applyCancelable(true, true) on its owner's dialog, and
 * does nothing if that dialog was never created.
 */
package app.about;

import java.util.TimerTask;

public final class DialogTimerTask extends TimerTask {

    public final DialogState owner;

    public DialogTimerTask(DialogState dialogState) {
        this.owner = dialogState;
    }

    /**
     * TimerTask.run executes on the Timer's background thread.
     */
    @Override
    public final void run() {
        if(owner.dialog != null) {
            owner.dialog.applyCancelable(true, true);
        }
    }
}
