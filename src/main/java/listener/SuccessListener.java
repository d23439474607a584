package listener;

/** Told on the main thread when a consent info update has been stored. */
public interface SuccessListener {
    void onSuccess();
}
