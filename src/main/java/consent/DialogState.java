package consent;

import android.app.Dialog;

import java.util.concurrent.atomic.AtomicReference;

/** One shown consent form: its dialog, the host activity and the one-shot callbacks. */
public final class DialogState {
    public final AtomicReference<Object> loadCallbackRef = new AtomicReference<>();
    public final AtomicReference<Object> lifecycleCallbacksRef = new AtomicReference<>();
    public final AtomicReference<Object> dismissListenerRef = new AtomicReference<>();
    public Dialog dialog;
    public final FormHost host;
    public final ConsentStore store;

    public DialogState(FormHost host, ConsentStore store) {
        this.host = host;
        this.store = store;
    }
}
