/*
 * Runs a task chosen by taskId and casts target to the type that branch expects, so the id and
 * target must be paired correctly at construction. Id 0 replays an ActivityNB's pending navigation
 * and 1 finishes AdSdkInitializer startup and flushes its queued callbacks. Ids 2 and 3 hand off
 * to a DelayedTask or a plain Runnable, 4 rebuilds the options menu, and any other id recreates an
 * Activity.
 */
package app.about;

import android.app.Activity;

import androidx.core.app.ActivityCompat;

import com.braleria.numbb.ActivityNB;

import kotlin.jvm.functions.Function1;

import java.util.ArrayList;
import java.util.Iterator;

/** Runs one of several small deferred tasks on {@code target}, chosen by {@code taskId}. */
public final class TaskRunnable implements Runnable {
    public final int taskId;
    public final Object target;

    public TaskRunnable(int taskId, Object target) {
        this.taskId = taskId;
        this.target = target;
    }
    @Override
    public final void run() {
        switch (taskId) {
            case 0:
                ActivityNB activityNB = (ActivityNB) target;
                int nNextAction = activityNB.pendingAction;
                if (nNextAction != 0) {
                    // A value of 0 means nothing is pending. The field is cleared before
                    // navigating, so the same action is not replayed on a later run.
                    activityNB.pendingAction = 0;
                    AppUtils.navigateTo(activityNB, nNextAction);
                }
                // isPendingAction is set to true even when no action was pending.
                activityNB.isPendingAction = true;
                return;
            case 1:
                AdSdkInitializer adSdkInitializer = (AdSdkInitializer) target;
                // This branch acts only while initializing is true. A later run finds the flag
                // false and does nothing, so the callbacks are flushed at most once.
                if (adSdkInitializer.initializing) {
                    adSdkInitializer.initializing = false;
                    adSdkInitializer.initialized = true;
                    ArrayList<?> pendingCallbacks = adSdkInitializer.pendingCallbacks;
                    Iterator it = pendingCallbacks.iterator();
                    // isAdapterReady is evaluated again for each callback. The list is cleared
                    // only after every callback has run.
                    while (it.hasNext()) {
                        ((Function1) it.next()).invoke(AdSdkInitializer.isAdapterReady());
                    }
                    pendingCallbacks.clear();
                }
                return;
            case 2:
                ((DelayedTask) target).run();
                return;
            case 3:
                ((Runnable) target).run();
                return;
            case 4:
                androidx.fragment.app.FragmentActivity fragmentActivity = (androidx.fragment.app.FragmentActivity) target;
                fragmentActivity.invalidateOptionsMenu();
                return;
            default:
                // A finishing activity is left alone. Otherwise it is recreated.
                Activity activity = (Activity) target;
                if (activity.isFinishing()) {
                    return;
                }
                ActivityCompat.recreate(activity);
        }
    }

}
