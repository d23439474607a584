package app.about;

import android.app.Activity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;

import listener.SuccessListener;

/**
 * One object serving two callback roles. Which casts apply depends on the method called.
 */
public final class MultiTaskCallback implements OnCompleteListener<ReviewInfo>, SuccessListener {

    public final int type;
    public final Object target;
    public final Object argument;

    @Override
    public void onComplete(Task<ReviewInfo> task) {
        // The review flow launches only on success, and argument must be an Activity. A failed
        // task does nothing.
        if (task.isSuccessful()) {
            ((ReviewManager) this.target).launchReviewFlow((Activity) this.argument, task.getResult());
        }
    }

    /** Type 0: the consent update succeeded; show the form if needed, then check readiness. */
    @Override
    public void onSuccess() {
        AppUtils.consentForm.loadAndShowIfRequired((Activity) this.target, new InitGuard((ActivityResumeLambda) this.argument));
    }

    public MultiTaskCallback(int type, Object target, Object argument) {
        this.type = type;
        this.target = target;
        this.argument = argument;
    }
}
