package compat;

import android.view.View;

import androidx.annotation.RequiresApi;

/** View setup that needs API 26 (callers check the level first). */
public final class Api26ViewSetup {
    private Api26ViewSetup() {
    }

    /** Keeps autofill away from the view and everything under it. */
    @RequiresApi(26)
    public static void configure(View view) {
        view.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO_EXCLUDE_DESCENDANTS);
    }
}
