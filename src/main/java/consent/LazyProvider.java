package consent;

/** Asks its provider once, on the first get(), and returns that same object afterwards. */
public final class LazyProvider implements Provider {
    private final Provider provider;
    private Object value;

    private LazyProvider(Provider provider) {
        this.provider = provider;
    }

    public static LazyProvider of(Provider provider) {
        return new LazyProvider(provider);
    }

    @Override
    public synchronized Object get() {
        if (value == null) {
            value = provider.get();
        }
        return value;
    }
}
