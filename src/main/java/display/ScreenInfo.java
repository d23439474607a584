/*
 * Screen size and density sent with a consent request; UpdateTask fills it from the activity's
 * DisplayMetrics and leaves insets as an empty list.
 */
package display;

import consent.ScreenInset;

import java.util.List;

public final class ScreenInfo {
    public final Integer width;
    public final Integer height;
    public final Double density;
    public final List<ScreenInset> insets;

    public ScreenInfo(Integer width, Integer height, Double density, List<ScreenInset> insets) {
        this.width = width;
        this.height = height;
        this.density = density;
        this.insets = insets;
    }
}
