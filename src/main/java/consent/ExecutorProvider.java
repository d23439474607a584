/*
 * Each get() builds a fresh WorkerExecutor with its own thread; INSTANCE holds no state.
 */
package consent;

public final class ExecutorProvider implements Provider {
    public static final ExecutorProvider INSTANCE = new ExecutorProvider();

    @Override
    public Object get() {
        return new WorkerExecutor();
    }
}
