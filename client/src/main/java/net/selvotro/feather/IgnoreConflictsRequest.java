/*
 * Gson request body with a single boolean under "ignoreConflicts"; getAction tags it as
 * RECORD_KEYS. The value is fixed at construction and exposed through getIgnoreConflicts.
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.NotNull;

public class IgnoreConflictsRequest implements ActionProvider {
    @SerializedName("ignoreConflicts")
    private final boolean ignoreConflicts;

    public boolean getIgnoreConflicts() {
        return this.ignoreConflicts;
    }

    public IgnoreConflictsRequest(boolean ignoreConflicts) {
        this.ignoreConflicts = ignoreConflicts;
    }

    @NotNull
    @Override
    public MessageType getAction() {
        return MessageType.RECORD_KEYS;
    }
}
