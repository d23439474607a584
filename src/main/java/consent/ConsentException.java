package consent;

/** A consent failure: 1 internal (form), 2 request failed or non-200 reply, 4 timeout. */
public final class ConsentException extends Exception {
    public final int code;

    public ConsentException(int code, String message) {
        super(message);
        this.code = code;
    }

    public ConsentException(int code, String message, Throwable cause) {
        super(message, cause);
        this.code = code;
    }

    /** The text a form error shows: code and message. */
    public String toFormError() {
        return "Error " + code + ": " + getMessage();
    }
}
