package consent;

import java.util.concurrent.Executor;

/** The executor that form actions run on (the main thread). */
public final class ActionDispatcher {
    public final Executor executor;

    public ActionDispatcher(Executor executor) {
        this.executor = executor;
    }
}
