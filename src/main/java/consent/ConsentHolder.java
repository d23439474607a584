/*
 * Wraps a single ConsentController in a final field so it can be passed along.
 */
package consent;

public final class ConsentHolder {
    public final ConsentController consent;

    public ConsentHolder(ConsentController consent) {
        this.consent = consent;
    }
}
