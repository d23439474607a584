/*
 * Static helpers for fragment navigation, themed message dialogs and a date window check.
 * navigateTo maps numeric destination codes to fragments under fixed tags, and showFragment swaps
 * them into the single fragment container. clearFragments later looks up those same tags to remove
 * them, so the tag strings must match across all three. buildMessageDialog colors a
 * MessageDialogFragment and uses createButtonBackground for its buttons, and showVersionDialog
 * builds on it to show the installed version and a change list.
 */
package app.about;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.Fragment;

import com.braleria.numbb.ActivityNB;
import com.braleria.numbb.R;

import java.util.Calendar;

import kotlin.text.StringsKt;

import compat.PackageFlags;
import consent.ConsentForm;
import prefs.PrefsReader;

public abstract class AppUtils {

    public static boolean ready = false;
    public static boolean adsInitStarted = false;
    public static ConsentForm consentForm;
    public static AdSdkInitializer adSdkInitializer;
    public static SharedPreferences prefsCache;
    public static long lastShownTime;
    public static long lastToastTime;
    public static final int[] colorTable  = {4668, 3162, 2904, 2648, 2580, 3572, 3529, 4326, 4495, 5201, 3203, 4420, 3344, 1879, 4413, 2764, 2720, 3164, 3548, 5389, 2492, 5507, 3348, 1035, 1637, 4078, 2121, 2645, 1453, 4342, 5804, 1471, 2668, 2073, 2899, 2480, 4672, 8333, 5276, 1035, 3227, 4793, 1575, 6185, 781, 3750, 3923, 2551, 5268, 1773, 3955, 4125, 3133, 7653, 9976, 1917, 2537, 4903, 2457, 6716, 941, 2640, 4094, 2575, 5318, 3183, 2305, 4160, 6724, 7245, 11010, 1431, 3077, 5893, 2247, 2645, 989, 2788, 3923, 1831, 3568, 2793, 2272, 4125, 4900, 5545, 7814, 297};
    public static final int[] sizeTable   = {1755, 3432, 4796, 4987, 4566, 4889, 5625, 3155, 4680, 3813, 3265, 2376, 2434, 3597, 3448, 2785, 5323, 2134, 4971, 4195, 4614, 4696, 4399, 3239, 1735, 5218, 3123, 3724, 3180, 5755, 3301, 6874, 2007, 3677, 2648, 1848, 6244, 1181, 4009, 3866, 3007, 3768, 2193, 2965, 1885, 5698, 4933, 11010, 1737, 3407, 2758, 2625, 3117, 2013, 4379, 5234, 2815, 5768, 3033, 4054, 3180, 6952, 7789, 7814, 2277, 2537, 3363, 294};
    public static final int[] spacingTable= {8197, 3563, 4561, 4139, 4589, 2831, 4343, 3707, 4343, 3772, 2363, 1782, 4012, 3765, 2010, 5048, 3856, 4846, 3754, 2369, 1948, 4504, 3072, 4502, 2296, 2208, 3457, 3549, 4419, 3685, 1570, 4387, 4593, 4712, 1485, 1577, 5783, 987 , 7011, 1677, 2603, 3980, 1327, 3418, 2313, 2437, 1570, 5869, 3641, 11386,1089, 1547, 6718, 1281, 3353, 1245, 3417, 4265, 1855, 5818, 2373, 3691, 3775, 2848, 5749, 4712, 1143, 2687, 4793, 1575, 7247, 909 , 3084, 3581, 343};
    public static final int[] offsetTable = {1711, 3579, 2526, 2671, 4070, 2705, 1872, 4471, 4161, 4031, 5422, 5057, 4051, 4303, 4353, 3297, 3577, 3718, 1743, 2008, 3075, 4900, 7993, 5464, 1395, 2687, 4078, 1281, 5064, 1277, 4120, 3011, 1279, 6068, 3153, 3427, 3600, 5242, 7109, 5840, 1215};

    /**
     * Both gradient stops share one color, so each drawable is a solid fill. Pressed, selected and
     * focused states use the light tint, and every other state uses white. The corner radius comes
     * from the SAT_ari_corner dimension in pixels, or 9 px when there is no context or resources.
     */
    public static StateListDrawable createButtonBackground(Context context, int theme) {
        int pressedColor = 0xFFF2F4FF;
        int normalColor = 0xFFFFFFFF;
        GradientDrawable pressedDrawable = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[] {pressedColor, pressedColor});
        GradientDrawable normalDrawable = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[] {normalColor, normalColor});
        
        float corner = 9f;
        if(context != null) {
            Resources r = context.getResources();
            if(r != null) corner = r.getDimensionPixelSize(R.dimen.SAT_ari_corner);
        }
        pressedDrawable.setGradientRadius(90.0f);
        normalDrawable.setGradientRadius(90.0f);
        pressedDrawable.setCornerRadius(corner);
        normalDrawable.setCornerRadius(corner);
        
        StateListDrawable states = new StateListDrawable();
        states.addState(new int[]{android.R.attr.state_pressed}, pressedDrawable);
        states.addState(new int[]{android.R.attr.state_selected}, pressedDrawable);
        states.addState(new int[]{android.R.attr.state_focused}, pressedDrawable);
        // The empty state set matches any state, and a StateListDrawable uses the first matching
        // entry, so this fallback must stay last or it would hide the tinted states.
        states.addState(new int[0], normalDrawable);
        return states;
    }

    /**
     * Returns opaque black for every theme value.
     */
    public static int blackColor(int theme) {
        return 0xFF000000;
    }

    /**
     * Unknown codes fall back to the lobby screen without a back-stack entry, just as code 1 does,
     * while the other three screens are added to the back stack. The tags differ from the class
     * names, and clearFragments searches for these tags.
     */
    public static void navigateTo(FragmentActivity activity, final int destination) {
        switch (destination) {
            case 1: showFragment(activity, new RateAppFragment(), false, "LobbyFragment"); break;
            case 110: showFragment(activity, new ConsentFragment(), true, "HelpFragment"); break;
            case 930: showFragment(activity, new AboutFragment(), true, "AppInfoFragment"); break;
            case 100: showFragment(activity, new MastermindFragment(), true, "GameFragment"); break;
            default: showFragment(activity, new RateAppFragment(), false, "LobbyFragment");
        }
    }

    /**
     * Does nothing when a fragment with the same tag is already added, so repeated calls do not
     * stack duplicates. Otherwise it replaces whatever fills fragment_container, optionally
     * records an unnamed back-stack entry, and commits while allowing state loss, so it does not
     * throw after the activity has saved its state.
     */
    public static void showFragment(FragmentActivity activity, Fragment fragment, boolean backstack, String tag) {
        Fragment current = activity.getSupportFragmentManager().findFragmentByTag(tag);
        if(current != null && current.isAdded()) return;

        androidx.fragment.app.FragmentTransaction fmTransaction = activity.getSupportFragmentManager().beginTransaction();
        fmTransaction.replace(R.id.fragment_container, fragment, tag);
        if(backstack) {
            // Throws instead of quietly skipping the back-stack entry when this transaction
            // forbids one.
            if (!fmTransaction.isAddToBackStackAllowed()) {
                throw new IllegalStateException("This FragmentTransaction is not allowed to be added to the back stack.");
            }
            fmTransaction.addToBackStack(null);
        }
        fmTransaction.commitAllowingStateLoss();
    }

    /**
     * Removes any help, game and app-info fragments found by tag in one transaction. When toFirst
     * is set, it also removes the lobby fragment and runs the transaction synchronously. With
     * nothing to remove and toFirst false, no transaction is started.
     */
    public static void clearFragments(ActivityNB activity, boolean toFirst) {
        Fragment helpTagged = activity.getSupportFragmentManager().findFragmentByTag("HelpFragment");
        ConsentFragment helpFragment = helpTagged instanceof ConsentFragment ? (ConsentFragment) helpTagged : null;
        boolean detailShown = helpFragment != null;
        Fragment gameTagged = activity.getSupportFragmentManager().findFragmentByTag("GameFragment");
        MastermindFragment gameFragment = gameTagged instanceof MastermindFragment ? (MastermindFragment) gameTagged : null;
        if(gameFragment != null) detailShown = true;
        Fragment appInfoTagged = activity.getSupportFragmentManager().findFragmentByTag("AppInfoFragment");
        AboutFragment appinfoFragment = appInfoTagged instanceof AboutFragment ? (AboutFragment) appInfoTagged : null;
        if(appinfoFragment != null) detailShown = true;
        if(detailShown || toFirst) {
            androidx.fragment.app.FragmentTransaction fmTransaction = activity.getSupportFragmentManager().beginTransaction();
            if(helpFragment != null) fmTransaction.remove(helpFragment);
            if(gameFragment != null) fmTransaction.remove(gameFragment);
            if(appinfoFragment != null) fmTransaction.remove(appinfoFragment);
            if(toFirst) {
                Fragment lobbyTagged = activity.getSupportFragmentManager().findFragmentByTag("LobbyFragment");
                RateAppFragment lobbyFragment = lobbyTagged instanceof RateAppFragment ? (RateAppFragment) lobbyTagged : null;
                if(lobbyFragment != null) fmTransaction.remove(lobbyFragment);

                // The commitNow variants reject transactions that are added to the back stack, so
                // the transaction is barred from joining it before the commit.
                fmTransaction.disallowAddToBackStack();
                // Executes the transaction immediately, allowing state loss.
                fmTransaction.commitNowAllowingStateLoss();
            }
            else fmTransaction.commitAllowingStateLoss();
        }
    }

    /**
     * Returns early when the change list resource is empty. The body is the version format string
     * with %s replaced, wrapped in brackets, followed by one line per change entry. A failed
     * package lookup is rethrown unchecked.
     */
    public static void showVersionDialog(Context ctx) {
        try {
            if(ctx.getString(R.string.sas_version_changes).length() == 0) {
                return;
            }
            MessageDialogFragment dialog = buildMessageDialog(ctx);
            dialog.setTitleRes(R.string.app_about);
            
            String bodyMsg = ctx.getString(R.string.sas_version_format_123);
            String version = null;
            // From API 33 the package lookup takes the flags object from PackageFlags; older
            // levels use the int overload with no flags. In both cases the version falls back to
            // 1.0.0 when the package info or its versionName is null.
            boolean tiramisuOrHigher = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU;
            if (tiramisuOrHigher) {
                PackageManager pm = ctx.getPackageManager();
                if (pm != null) {
                    PackageInfo pi = pm.getPackageInfo(ctx.getPackageName(), PackageFlags.packageInfoFlags());
                    if (pi != null) version = pi.versionName;
                }
            } else {
                PackageManager pm = ctx.getPackageManager();
                if (pm != null) {
                    PackageInfo pi = pm.getPackageInfo(ctx.getPackageName(), 0);
                    if (pi != null) version = pi.versionName;
                }
            }
            String ver = "1.0.0";
            if(version != null) ver = version;
            // With the fallback version and a format of "v%s", this gives "[v1.0.0]". The change
            // list that follows drops one space on each side of each '|' before turning bars into
            // newlines, so "a | b" becomes the two lines a and b.
            bodyMsg = "[" + StringsKt.replace(bodyMsg, "%s", ver, false) + "]";
            
            // Change entries are separated by '|' in the resource.
            bodyMsg += "\n" + StringsKt.replace(
                StringsKt.replace(
                    StringsKt.replace(ctx.getString(R.string.sas_version_changes), " |", "|", false),
                    "| ", "|", false),
                "|", "\n", false);
            dialog.setMessage(bodyMsg);
            dialog.setCustomView(null);

            ActionLambda restartAction = new ActionLambda(0, dialog, ctx);
            // The button label is read through the dialog's own context, which buildMessageDialog
            // set to ctx.
            dialog.setPositiveButton(dialog.context.getText(R.string.sas_update_and_restart), restartAction);
 
            dialog.onShowListener = new AdActionLambda(1, dialog);
            dialog.showFromContext(ctx);
        } catch (PackageManager.NameNotFoundException e) {
            throw sneakyThrow(e);
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Erasure makes this cast unchecked at runtime, so the original checked exception
        // propagates unchanged. The RuntimeException return type only lets callers write throw
        // sneakyThrow(e), so the compiler treats that branch as ending.
        throw (T) thrown;
    }

    /**
     * The theme comes from the nb_theme preference and stays 0 when preferences are absent, the
     * read fails or the value is not an integer. Each color is kept in a dialog field and pushed
     * to its view only if that view already exists. The message color is applied only when there
     * is no custom view and the message is non-empty. Each of the three buttons gets its own
     * freshly built background.
     */
    public static MessageDialogFragment buildMessageDialog(Context context) {
        int theme = 0;
        SharedPreferences p = PrefsReader.getPreferences(context.getApplicationContext());
        try {
            String s = "0";
            if(p != null) {
                try {
                    String v = p.getString("nb_theme", "0");
                    if(v != null) s = v;
                } catch(Exception ignored) {}
            }
            theme = Integer.parseInt(s);
        } catch(Exception ignored) {}

        MessageDialogFragment dialog = new MessageDialogFragment();
        
        dialog.context = context;
        dialog.titlePanelColor = 0xFF393939;
        if (dialog.titlePanel != null) {
            dialog.titlePanel.setBackgroundColor(dialog.titlePanelColor);
        }
        dialog.titleTextColor = 0xFFFFFFFF;
        if (dialog.titleView != null) {
            dialog.titleView.setTextColor(dialog.titleTextColor);
        }
        dialog.messageColor = blackColor(theme);
        if (dialog.customView == null && dialog.messageView != null && dialog.message.length() > 0) {
            dialog.messageView.setTextColor(dialog.messageColor);
        }
        dialog.setContentBackgroundColor(0xFFFFFFFF);
        dialog.buttonPanelColor = 0xFFECECEC;
        if (dialog.buttonPanel != null) {
            dialog.buttonPanel.setBackgroundColor(dialog.buttonPanelColor);
        }
        dialog.setPositiveButtonStyle(createButtonBackground(context, theme), blackColor(theme));
        dialog.setNegativeButtonStyle(createButtonBackground(context, theme), blackColor(theme));
        dialog.setNeutralButtonStyle(createButtonBackground(context, theme), blackColor(theme));
        return dialog;
    }

    /**
     * Checks whether now lies strictly between the given date minus leadMs and the date plus a
     * span, with flag choosing the shorter span. dateStr is split on '-' into year, month and day,
     * each parsed with a default of 0 passed in. It must yield at least three fields, or the
     * indexing below throws.
     */
    public static boolean isWithinDateRange(String dateStr, boolean flag) {
        Calendar cal = Calendar.getInstance();
        long shortSpanMs = 2173680507L;
        long longSpanMs = 110389517207L;
        long leadMs = 2051486307L;

        long nowMs = cal.getTimeInMillis();
        String[] parts = AppUi.splitFields(dateStr, '-', false);
        int year  = AppUi.parseIntOrDefault(parts[0], 0);
        // Calendar months are zero-based, so a month field of 3 is stored as 2.
        int month = AppUi.parseIntOrDefault(parts[1], 0) - 1;
        int day   = AppUi.parseIntOrDefault(parts[2], 0);
        // This sets midnight of the given date in the default time zone. The millisecond field
        // keeps the value from getInstance, because set does not clear it.
        cal.set(year, month, day, 0, 0, 0);
        long givenMs = cal.getTimeInMillis();

        long windowStart = givenMs - leadMs;
        long windowEnd = givenMs + (flag ? shortSpanMs : longSpanMs);

         // Both bounds are exclusive, so being exactly at windowStart or windowEnd returns false.
         if(!(nowMs > windowStart)) return false;
         if(!(nowMs < windowEnd)) return false;

        return true;
    }
}
