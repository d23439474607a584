package app.about;

public abstract class ThemeAttributes {

    /**
     * Ten attribute resource ids, consecutive and in ascending order.
     */
    public static final int[] attributes = {
            2130968638,
            2130968639,
            2130968640,
            2130968641,
            2130968642,
            2130968643,
            2130968644,
            2130968645,
            2130968646,
            2130968647
    };
}
