package consent;

import android.app.Application;

/**
 * Kind 1 (configure_app_assets): reads the app's label off the main thread and stores it for the
 * form under "consent_app_assets".
 */
public final class ControllerTask implements Runnable {
    public final ConsentController controller;
    public final int kind;

    public ControllerTask(ConsentController controller, int kind) {
        this.controller = controller;
        this.kind = kind;
    }

    @Override
    public void run() {
        DialogState state = (DialogState) controller.formState;
        Application application = state.host.application;
        CharSequence label = application.getPackageManager().getApplicationLabel(application.getApplicationInfo());
        state.store.preferences.edit().putString("consent_app_assets", label.toString()).apply();
    }
}
