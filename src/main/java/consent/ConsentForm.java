package consent;

import android.app.Activity;

import listener.DismissListener;

/**
 * The app's view of consent: whether ads may be requested (from the stored status) and the form
 * shown when the last reply asked for one. controller makes the requests (see UpdateTask).
 */
public final class ConsentForm {
    public final Object lock = new Object();
    public boolean updateRequested;
    public final ConsentController controller;

    public ConsentForm(ConsentController controller) {
        this.controller = controller;
    }

    /** Ads may be requested: consent is not required or has been obtained. */
    public boolean isAvailable() {
        int status = ((ConsentStore) controller.infoProvider).getStatus();
        return status == 1 || status == 3;
    }

    /** As isAvailable, and no update is still waiting for its reply to be handled. */
    public boolean isReady() {
        synchronized (lock) {
            if (updateRequested) {
                return false;
            }
        }
        return isAvailable();
    }

    /**
     * Called after a successful update: shows the form when the stored status says it is required
     * and the reply held a form; otherwise tells the listener at once.
     */
    public void loadAndShowIfRequired(Activity activity, DismissListener listener) {
        synchronized (lock) {
            updateRequested = false;
        }
        ConsentStore store = (ConsentStore) controller.infoProvider;
        String content = store.formContent;
        if (store.getStatus() != 2 || content == null) {
            listener.onDismissed();
            return;
        }
        ConsentController form = (ConsentController) ((Provider) controller.formState).get();
        ((ConsentFormPage) form.self).show(form, activity, content, listener);
    }
}
