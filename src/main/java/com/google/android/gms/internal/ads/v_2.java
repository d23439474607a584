package com.google.android.gms.internal.ads;

/** The device described in a consent request: b the OS type (3 Android), c the model, d the API level. */
public final class v_2 {
    public final int b;
    public final Object c;
    public final Object d;

    public v_2(int b, Object c, Object d) {
        this.b = b;
        this.c = c;
        this.d = d;
    }
}
