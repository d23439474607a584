package consent;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

/** The activity the form is shown over, while it is shown. */
public final class FormHost {
    public final Application application;
    public Activity activity;

    public FormHost(Application application) {
        this.application = application;
    }

    /** Without an activity the intent starts from the application in a new task. */
    public void startActivity(Intent intent) {
        Activity current = activity;
        if (current != null) {
            current.startActivity(intent);
        } else {
            application.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }
}
