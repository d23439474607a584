package callback;

import android.util.Log;

import consent.ConsentException;

/** The failure listener of a consent update: the error is logged and nothing else happens. */
public final class StatusListener {
    public final int kind;

    public StatusListener(int kind) {
        this.kind = kind;
    }

    public void onFailure(ConsentException error) {
        Log.w("StatusListener", error.toFormError());
    }
}
