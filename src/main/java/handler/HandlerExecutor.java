package handler;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

/** Kind 0 always posts to the handler; kind 1 runs at once when already on its looper. */
public final class HandlerExecutor implements Executor {
    public final int kind;
    public final Handler handler;

    public HandlerExecutor(int kind, Handler handler) {
        this.kind = kind;
        this.handler = handler;
    }

    @Override
    public void execute(Runnable task) {
        if (kind == 1 && Looper.myLooper() == handler.getLooper()) {
            task.run();
        } else {
            handler.post(task);
        }
    }
}
