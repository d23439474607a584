package app.about;

import android.app.Activity;
import android.content.Context;

import androidx.fragment.app.j_2;
import androidx.transition.y_2;

import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.firebase.remoteconfig.internal.ConfigFetchHandler;
import com.google.firebase.remoteconfig.internal.ConfigRealtimeHttpClient;

import compat.CancelListener;
import tasks.Continuation;
import tasks.OnCompleteListener;
import tasks.Task;

import java.util.Date;
import java.util.HashMap;

/**
 * One object serving three callback interfaces. Which casts apply depends on the method called
 * and, for then, on type.
 */
public final class MultiTaskCallback implements OnCompleteListener, Continuation, CancelListener {

    public final int type;
    public final Object target;
    public final Object argument;

    @Override
    public void onCancel() {
        ((y_2) this.target).cancel();
        ((j_2) this.argument).run();
    }

    @Override
    public void onComplete(Task task) {
        // The review flow launches only on success, and argument must be an Activity. A failed
        // task does nothing.
        if (task.isSuccessful()) {
            ((ReviewManager) this.target).launchReviewFlow((Activity) ((Context) this.argument), (ReviewInfo) task.getResult());
        }
    }

    @Override
    public Object then(Task task) {
        // Types 3 and 4 forward to ConfigFetchHandler with a Date or a HashMap argument. Any other
        // type expects a ConfigRealtimeHttpClient target and a Task argument.
        switch (this.type) {
            case 3:
                return ConfigFetchHandler.c((ConfigFetchHandler) this.target, (Date) this.argument, task);
            case 4:
                return ConfigFetchHandler.d((ConfigFetchHandler) this.target, (HashMap) this.argument, task);
            default:
                return ConfigRealtimeHttpClient.a((ConfigRealtimeHttpClient) this.target, (Task) this.argument, task);
        }
    }

    public MultiTaskCallback(int type, Object obj, Object obj2) {
        this.type = type;
        this.target = obj;
        this.argument = obj2;
    }
}
