/*
 * Lifecycle listener that ConsentFormPage.show registers for one shown form. When the activity the
 * form sits over is destroyed, it dismisses the form's dialog and clears DialogState.dialog; every
 * other lifecycle event is ignored.
 */
package consent;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import context.AppContextHolder;

/** Drops the form's dialog when its host activity is destroyed. */
public final class ActivityCallbacks implements Application.ActivityLifecycleCallbacks {
    public final AppContextHolder holder;
    public final DialogState state;

    public ActivityCallbacks(AppContextHolder holder, DialogState state) {
        this.holder = holder;
        this.state = state;
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // The host is compared by identity. Because the dialog is set to null after dismissal, a
        // later destroy does not dismiss it again, and ActionCallback then leaves the web view
        // hidden.
        if (activity == state.host.activity && state.dialog != null) {
            state.dialog.dismiss();
            state.dialog = null;
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}
