package app.about;

import enums.EnumEntries;
import enums.EnumEntriesList;

/**
 * Source of an item. getCode returns the lowercase code, "app" or "sdk".
 */
public enum SourceType {
    APP("app"),
    SDK("sdk");

    /**
     * Built once from values(), so getEntries lists the constants in declaration order.
     */
    private static final EnumEntries $ENTRIES = new EnumEntriesList(values());
    private final String code;

    SourceType(String str) {
        this.code = str;
    }

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }

    public final String getCode() {
        return this.code;
    }
}
