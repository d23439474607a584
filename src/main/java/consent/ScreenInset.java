/*
 * Four edge values of one screen inset, listed in ScreenInfo.insets; they are boxed, so any edge
 * may be null.
 */
package consent;

public final class ScreenInset {
    public final Integer top;
    public final Integer left;
    public final Integer right;
    public final Integer bottom;

    public ScreenInset(Integer top, Integer left, Integer right, Integer bottom) {
        this.top = top;
        this.left = left;
        this.right = right;
        this.bottom = bottom;
    }
}
