package sdk;

import consent.Provider;

/** Marks that the request carries the SDK version; it provides itself. */
public final class SdkInfo implements Provider {
    public final int kind;

    public SdkInfo(int kind) {
        this.kind = kind;
    }

    @Override
    public Object get() {
        return this;
    }
}
