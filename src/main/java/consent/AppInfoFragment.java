package consent;

/** Holds the background executor that form controllers share. */
public final class AppInfoFragment {
    public static BackgroundExecutor executor = new BackgroundExecutor();
}
