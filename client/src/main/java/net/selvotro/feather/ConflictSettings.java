/*
 * Holds one flag, stored by Gson under ignoreConflicts, saying whether conflicts are ignored; the
 * no-argument constructor sets it to false.
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

public class ConflictSettings implements Marker2, ServerInfoMarker {

    public boolean isIgnoreConflicts() {
        return ignoreConflicts;
    }

    @SerializedName("ignoreConflicts")
    private final boolean ignoreConflicts;


    public ConflictSettings(boolean ignoreConflicts) {
        this.ignoreConflicts = ignoreConflicts;
    }

    public ConflictSettings() {
        this.ignoreConflicts = false;
    }

}
