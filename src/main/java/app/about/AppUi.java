/*
 * Static UI helpers shared by the about and game screens. loadThemeColors reads theme attributes
 * into static color and radius fields, and records the night-mode bits they came from.
 * applyButtonBackground and list rows read those fields, so it must run before them; until then
 * every field is 0. onNightModeChanged compares new night bits with the saved mask to decide
 * whether to reload. The rest converts units, parses text, switches the theme mode, gates the
 * update dialog by stored time and version, and splits delimited fields.
 */
package app.about;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.util.Base64;
import android.util.TypedValue;
import android.view.View;

import java.nio.charset.StandardCharsets;
import java.util.NoSuchElementException;

import kotlin.Unit;
import kotlin.collections.ArraysKt;
import kotlin.jvm.functions.Function0;
import com.braleria.numbb.R;
import compat.PackageFlags;
import consent.ConsentController;
import prefs.PrefsReader;
import kotlin.text.StringsKt;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.content.pm.PackageInfoCompat;
import app.crypto.CipherHelper;
import kotlin.random.Random;
import kotlin.ranges.IntRange;

public final class AppUi {
    /**
     * Holds the night bits of uiMode from the last loadThemeColors call, starting at
     * UI_MODE_NIGHT_NO before the first load.
     */
    public static int nightModeMask = Configuration.UI_MODE_NIGHT_NO;

    /**
     * Written only by loadThemeColors, from positions in ThemeAttributes.attributes, and 0 until
     * it runs.
     */
    public static int colorPrimary, colorSecondary, colorTertiary, colorGradientEnd, colorGradientStart;
    public static int textColorPrimary, colorHighlight, textColorSecondary, textColorTertiary;
    /**
     * A dimension in pixels, read from attribute position 9.
     */
    public static int cornerRadius;

    /** Returns the trimmed, transformed entry 11 of AppUtils.sizeTable, or "" when that fails. */
    public static String readConfigString() {
        ConsentController controller = new ConsentController();
        String text = "";
        try {
            // Steps in order: entry 11 is taken from sizeTable by the controller, then passed to
            // CipherHelper(3).decrypt with a null first argument, then trimmed. An exception at
            // any step leaves text as "".
            text = StringsKt.trim(new CipherHelper(3).decrypt(null, controller.decryptString(11, AppUtils.sizeTable))).toString();
        } catch (Exception io) {
        }
        return text;
    }

    /** Re-load theme colors when night-mode flips; invokes onRecreate when it did. */
    public static void onNightModeChanged(Context context, Configuration newConfig, Function0<Unit> onRecreate) {
        // Only the night bits are compared, so other uiMode changes do nothing. Colors reload
        // before onRecreate runs, so the callback sees the new values. loadThemeColors also
        // updates the mask, so a second call with the same configuration is a no-op.
        if ((newConfig.uiMode & Configuration.UI_MODE_NIGHT_MASK) != nightModeMask) {
            loadThemeColors(context);
            onRecreate.invoke();
        }
    }

    public static float dpToPx(Context context, float dip) {
        // With a null context a fixed factor of 3 is used, so 4dp gives 12px. Otherwise the
        // display density decides.
        return context == null ? 3.0f * dip
                : TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, context.getResources().getDisplayMetrics());
    }

    public static String decodeBase64(String encoded) {
        // Base64.decode throws IllegalArgumentException on malformed input. The bytes are read as
        // UTF-8.
        return new String(Base64.decode(encoded, Base64.NO_WRAP), StandardCharsets.UTF_8);
    }

    public static int parseIntOrDefault(String value, int defaultValue) {
        // Any parse failure returns defaultValue, whether from null, empty text, non-digits or
        // overflow. For example "12" gives 12, while "abc" with default 5 gives 5.
        int result = defaultValue;
        try {
            result = Integer.parseInt(value);
        } catch (Exception exc) {
        }
        return result;
    }

    public static Spanned underlineHtml(String plainText) {
        // plainText is inserted as is, so any markup inside it is parsed as HTML too. Flag 0 is
        // the legacy parsing mode.
        return Html.fromHtml("<u>" + plainText + "</u>", 0);
    }

    public static void loadThemeColors(Context context) {
        // The mask is stored before reading colors so later night-mode checks compare against the
        // configuration these colors came from.
        nightModeMask = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;

        // The numeric indices below are positions in ThemeAttributes.attributes and must match its
        // order. Note that positions 5 to 8 are not read in order.
        TypedArray a = context.getTheme().obtainStyledAttributes(ThemeAttributes.attributes);

        colorPrimary = a.getColor(0, 0);
        colorSecondary = a.getColor(1, 0);
        colorTertiary = a.getColor(2, 0);
        colorGradientEnd = a.getColor(3, 0);
        colorGradientStart = a.getColor(4, 0);

        textColorPrimary = a.getColor(6, 0);
        colorHighlight = a.getColor(8, 0);
        textColorSecondary = a.getColor(7, 0);
        textColorTertiary = a.getColor(5, 0);

        cornerRadius = a.getDimensionPixelSize(9, 0);
        // The TypedArray is recycled after its last read and must not be touched afterwards.
        a.recycle();
    }

    /**
     * Returns a uniform value from 0 to bound inclusive. For bound 5 the call is nextInt(0, 6),
     * giving 0 to 5. A negative bound makes an empty range, which surfaces as
     * NoSuchElementException. For bound Integer.MAX_VALUE the upper end cannot be raised, so the
     * call is nextInt(-1, MAX) plus 1, still covering 0 to MAX.
     */
    public static int randomInt(int bound) {
        IntRange range = new IntRange(0, bound);
        try {
            if (range.isEmpty()) {
                throw new IllegalArgumentException("Cannot get random in empty range: " + range);
            }
            int first = range.getFirst();
            int last = range.getLast();
            int result;
            if (last < Integer.MAX_VALUE) {
                last++;
                result = Random.Default.nextInt(first, last);
            } else if (first > Integer.MIN_VALUE) {
                first--;
                result = Random.Default.nextInt(first, last) + 1;
            } else {
                result = Random.Default.nextInt();
            }
            return result;
        } catch (IllegalArgumentException e) {
            throw new NoSuchElementException(e.getMessage());
        }
    }

    /**
     * Both drawables use two equal colors, so each is a solid fill with rounded corners. The start
     * color marks the active look and the end color the normal look.
     */
    public static void applyButtonBackground(View v, Boolean highlight) {
        int startColor = AppUi.colorGradientStart;
        int endColor = AppUi.colorGradientEnd;
        int radius = AppUi.cornerRadius;

        GradientDrawable activeD = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[]{startColor, startColor});
        GradientDrawable normalD = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[]{endColor, endColor});

        activeD.setGradientRadius(90f);
        activeD.setCornerRadius((float) radius);

        normalD.setGradientRadius(90f);
        normalD.setCornerRadius((float) radius);

        StateListDrawable sld = new StateListDrawable();
        // With null, the background follows pressed and selected states. The catch-all empty state
        // must be added last, because StateListDrawable uses the first matching entry.
        if (highlight == null) {
            sld.addState(new int[]{android.R.attr.state_pressed}, activeD);
            sld.addState(new int[]{android.R.attr.state_selected}, activeD);
            sld.addState(new int[]{}, normalD);
        } else {
            // With true or false, the look is fixed and ignores view state.
            sld.addState(new int[]{}, highlight ? activeD : normalD);
        }
        v.setBackground(sld);

        // Relative padding is zeroed on all sides, overwriting any padding from the layout.
        v.setPaddingRelative(0, 0, 0, 0);
    }

    /** Apply a theme mode ("system"/"light"/"dark"); persist=true stores it in the preferences first. */
    public static void applyThemeMode(Context context, boolean persist, String pref) {
        // The value is stored before it is applied. apply() writes the preferences asynchronously.
        if (persist) {
            PrefsReader.getPreferences(context).edit().putString("iqbaseball_theme_darkmode", pref).apply();
        }
        // pref must not be null, since switching on a null String throws NullPointerException,
        // possibly after the value was already stored. Any other unknown value leaves the night
        // mode unchanged.
        switch (pref) {
            case "light":
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                break;
            case "dark":
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                break;
            case "system":
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
                break;
        }
    }

    /** Shows the update dialog when a newer version is recorded and the repeat interval has passed,
     *  or always when forced; otherwise runs onComplete. */
    public static void showUpdateDialog(Context context, long minMinutes, boolean isDeep, Function0<Unit> onComplete) {
        try {
            // With no context the dialog is skipped and onComplete runs at once.
            if (context == null) { onComplete.invoke(); return; }

            long currentTime = System.currentTimeMillis();
            String lastd = "", ver = "";
            long iver = 0L;

            SharedPreferences sp = PrefsReader.getPreferences(context.getApplicationContext());
            long timed = 0L;
            if (sp != null) {
                try { lastd = sp.getString("UpdateDialog_LastShowTime", "") + ""; } catch (Exception e) {}
            }
            // A missing or unparsable time leaves timed at 0, so the interval check passes. For
            // example, with minMinutes 60 and a last show at T, the dialog can appear again once
            // now is at least T plus 3,600,000 ms.
            try { timed = Long.parseLong(lastd); } catch (Exception e) {}
            boolean show = timed + (minMinutes * 60L * 1000L) <= currentTime;

            // When isDeep is true, both the version check and the interval check are skipped, and
            // the dialog always shows.
            if (!isDeep) {
                SharedPreferences versionPrefs = PrefsReader.getPreferences(context.getApplicationContext());
                if (versionPrefs != null) {
                    try { ver = "" + versionPrefs.getString("fbconfig_and_version_latest", ""); } catch (Exception e) {}
                }
                ver = StringsKt.trim(ver).toString();
                // An unparsable stored version stays 0, which never exceeds the installed version
                // code, so no dialog appears.
                try { iver = Long.parseLong(ver); } catch (Exception e) {}
                PackageManager pm = context.getPackageManager();
                PackageInfo pi = null;
                // From API 33 the overload that takes a flags object is used. Below it, flags are
                // passed as int 0.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    if (pm != null) {
                        pi = pm.getPackageInfo(context.getPackageName(), PackageFlags.packageInfoFlags());
                    }
                } else if (pm != null) {
                    pi = pm.getPackageInfo(context.getPackageName(), 0);
                }
                // With no PackageInfo the installed version counts as 1. From API 28 the long
                // version code is used, and below it the int versionCode.
                long verc = pi == null ? 1L : (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? PackageInfoCompat.getLongVersionCode(pi) : pi.versionCode);
                // The dialog shows only when the stored version is strictly greater and the
                // interval has passed. For example, stored 42, installed 40 and show true
                // proceeds, while stored 40 stops here.
                if (iver <= verc || !show) { onComplete.invoke(); return; }
            }

            // Cleans up the message: it removes "%s", drops spaces around each "|", then turns
            // every "|" into a newline. So "A | B%s" becomes "A\nB".
            String msg = context.getString(R.string.InMobi_NewVersionDialog_Message);
            msg = StringsKt.replace(msg, "%s", "", false);
            msg = StringsKt.replace(msg, " |", "|", false);
            msg = StringsKt.replace(msg, "| ", "|", false);
            msg = StringsKt.replace(msg, "|", "\n", false);

            MessageDialogFragment dlg = AppUtils.buildMessageDialog(context);
            dlg.applyCancelable(false, false);
            dlg.setTitleRes(R.string.InMobi_NewVersionDialog_Title);
            dlg.setMessage(msg);
            dlg.setOkButton(new MarketLinkLambda(context, 1));
            // On this path onComplete is not invoked here. It is only handed to AdActionLambda for
            // the cancel button.
            dlg.setNeutralButtonRes(android.R.string.cancel, new AdActionLambda(onComplete));
            dlg.showFromContext(context);
            // The time is recorded only after showing, so the repeat interval starts from this
            // display.
            sp.edit().putString("UpdateDialog_LastShowTime", Long.toString(currentTime)).apply();
        } catch (Throwable t) {
            // Errors, including checked ones from getPackageInfo, are rethrown unchanged. The
            // throw keyword only satisfies the compiler's flow analysis.
            throw sneakyThrow(t);
        }
    }

    /**
     * Always returns three strings, holding up to the first three non-empty fields and "" for the
     * rest. Runs of delimiters count as one, and leading or trailing delimiters are skipped.
     * Tracing "a,,b" with ',' gives ["a", "b", ""]. Fields after the third are ignored.
     */
    public static String[] splitFields(String value, char delimiter, boolean trim) {
        String[] parts = new String[]{ "", "", "" };
        if (value == null) return parts;
        if (value.length() == 0) return parts;
        char[] c = value.toCharArray();
        int length = c.length;
        int count = 0, start = 0, index = 0;

        for (int i = 0; i < length; i++) {
            if (c[i] == delimiter) {
                // start marks an open field beginning at count. A delimiter closes it only when
                // one is open, which is how repeated delimiters are skipped.
                if (start != 0) {
                    String part = new String(ArraysKt.copyOfRange(c, count, i));
                    parts[index] = trim ? StringsKt.trim(part).toString() : part;
                    if (++index >= 3) {
                        return parts;
                    }
                    start = 0;
                }
            } else {
                // At the last character, an open field is copied from its start. Otherwise the
                // single final character forms its own field, as with "b" in "a,b".
                if (i == length - 1) {
                    String part = new String(ArraysKt.copyOfRange(c, start != 0 ? count : i, length));
                    parts[index] = trim ? StringsKt.trim(part).toString() : part;
                    return parts;
                }
                if (start == 0) {
                    start = 1;
                    count = i;
                }
            }
        }

        return parts;
    }

    /** Rethrows any throwable, checked or not, without declaring it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Generic erasure makes the cast unchecked, so the original throwable escapes as is.
        throw (T) thrown;
    }
}
