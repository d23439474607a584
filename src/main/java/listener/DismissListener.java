package listener;

/** Told once when the consent form is gone (dismissed, or not needed at all). */
public interface DismissListener {
    void onDismissed();
}
