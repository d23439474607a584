/*
 * Two source kinds, each carrying a lowercase string code that getCode returns.
 */
package app.about;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum SourceType {
    APP("app"),
    SDK("sdk");

    /**
     * values() is wrapped once here, so getEntries returns the same list on every call.
     */
    private static final EnumEntries<SourceType> $ENTRIES = EnumEntriesKt.enumEntries(values());
    private final String code;

    SourceType(String str) {
        this.code = str;
    }

    public static EnumEntries<SourceType> getEntries() {
        return $ENTRIES;
    }

    public final String getCode() {
        return this.code;
    }
}
