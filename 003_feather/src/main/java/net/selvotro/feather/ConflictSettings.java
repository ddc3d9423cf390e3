/*
 * Holds a single boolean that Gson serializes under the key ignoreConflicts; the no-argument
 * constructor sets it to false.
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

public class ConflictSettings implements ServerInfoMarker {
    @SerializedName("ignoreConflicts")
    private final boolean ignoreConflicts;

    public boolean getIgnoreConflicts() {
        return ignoreConflicts;
    }

    public ConflictSettings(boolean ignoreConflicts) {
        this.ignoreConflicts = ignoreConflicts;
    }

    /**
     * When Gson uses this constructor, it then sets the field by reflection, so a present key
     * replaces the false default.
     */
    public ConflictSettings() {
        this.ignoreConflicts = false;
    }
}
