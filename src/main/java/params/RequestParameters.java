package params;

/** The app's request settings: the debug geography (0 off, 1 EEA, 2 outside the EEA). */
public final class RequestParameters {
    public final int debugGeography;

    public RequestParameters(int debugGeography) {
        this.debugGeography = debugGeography;
    }
}
