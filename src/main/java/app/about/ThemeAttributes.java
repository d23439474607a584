/*
 * Lists ten custom theme attribute ids, nine colours and then a corner radius, in a fixed order.
 * The class is abstract and only exposes this static array.
 */
package app.about;

import com.braleria.numbb.R;

public abstract class ThemeAttributes {

    public static final int[] attributes = {
            R.attr.nbColorPrimary,
            R.attr.nbColorSecondary,
            R.attr.nbColorTertiary,
            R.attr.nbColorGradientEnd,
            R.attr.nbColorGradientStart,
            R.attr.nbTextColorTertiary,
            R.attr.nbTextColorPrimary,
            R.attr.nbTextColorSecondary,
            R.attr.nbColorHighlight,
            R.attr.nbCornerRadius
    };
}
