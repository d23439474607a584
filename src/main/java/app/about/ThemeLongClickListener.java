/*
 * Long-press handler for a RateAppFragment that applies a theme mode through AppUi. Mode 0 passes
 * "light", 1 passes "dark", and any other value passes "system", always with true as the second
 * argument.
 */
package app.about;

import android.content.Context;
import android.view.View;

public final class ThemeLongClickListener implements View.OnLongClickListener {

    public final int mode;
    public final RateAppFragment fragment;

    @Override
    public final boolean onLongClick(View view) {
        int selected = this.mode;
        RateAppFragment fragment = this.fragment;
        Context context = null;
        switch (selected) {
            case 0:
                // hostContext is read at press time; when it is null, null is passed to
                // applyThemeMode unchanged.
                Context context2 = fragment.hostContext;
                if (context2 != null) {
                    context = context2;
                }
                AppUi.applyThemeMode(context, true, "light");
                // Returning true consumes the long press, so no ordinary click is delivered
                // afterwards.
                return true;
            case 1:
                Context context3 = fragment.hostContext;
                if (context3 != null) {
                    context = context3;
                }
                AppUi.applyThemeMode(context, true, "dark");
                return true;
            default:
                Context context4 = fragment.hostContext;
                if (context4 != null) {
                    context = context4;
                }
                AppUi.applyThemeMode(context, true, "system");
                return true;
        }
    }

    public ThemeLongClickListener(RateAppFragment rateAppFragment, int mode) {
        this.mode = mode;
        this.fragment = rateAppFragment;
    }
}
