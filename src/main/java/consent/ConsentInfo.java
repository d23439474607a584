package consent;

import context.AppContextHolder;

/** Provides the consent store of the application the holder keeps. */
public final class ConsentInfo implements Provider {
    public final AppContextHolder holder;
    public final int kind;

    public ConsentInfo(AppContextHolder holder, int kind) {
        this.holder = holder;
        this.kind = kind;
    }

    @Override
    public Object get() {
        return new ConsentStore(holder.application);
    }
}
