/*
 * The kind picks what get() builds. Kind 19 wraps the main looper in a HandlerExecutor that always
 * posts. Every other kind, not only 21, casts source to a Provider and wraps the executor it
 * returns in an ActionDispatcher.
 */
package inject;

import android.os.Handler;
import android.os.Looper;

import consent.ActionDispatcher;
import consent.Provider;

import handler.HandlerExecutor;

import java.util.concurrent.Executor;

/** Kind 19 gives the main-thread executor; kind 21 an action dispatcher on the source's executor. */
public final class IndexedProvider implements Provider {
    public final int kind;
    public final Object source;

    public IndexedProvider(int kind, Object source) {
        this.kind = kind;
        this.source = source;
    }

    @Override
    public Object get() {
        switch (kind) {
            case 19:
                return new HandlerExecutor(0, new Handler(Looper.getMainLooper()));
            default:
                return new ActionDispatcher((Executor) ((Provider) source).get());
        }
    }
}
