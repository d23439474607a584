package app.about;

import consent.ConsentForm;
import listener.DismissListener;

public final class InitGuard implements DismissListener {

    public final ActivityResumeLambda callback;

    public InitGuard(ActivityResumeLambda callback) {
        this.callback = callback;
    }

    /** The consent form is gone or was not needed: check readiness now. */
    @Override
    public void onDismissed() {
        invokeWhenReady();
    }

    /**
     * Runs the callback only once the consent form reports ready. AppUtils.ready is set first, so
     * the callback already sees it true.
     */
    public final void invokeWhenReady() {
        ConsentForm consentForm = AppUtils.consentForm;
        if (consentForm.isReady()) {
            AppUtils.ready = true;
            this.callback.invoke();
        }
    }
}
