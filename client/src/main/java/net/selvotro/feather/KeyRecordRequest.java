/*
 * Message for the RECORD_KEYS action, carrying one flag that Gson serializes as ignoreConflicts;
 * getAction returns that type whatever the flag is.
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import lombok.Getter;

import org.jetbrains.annotations.NotNull;

@Getter
public class KeyRecordRequest implements ActionProvider {
    @SerializedName("ignoreConflicts")
    private final boolean ignoreConflicts;


    public KeyRecordRequest(boolean ignoreConflicts) {
        this.ignoreConflicts = ignoreConflicts;
    }

    @NotNull
    @Override
    public MessageType getAction() {
        return MessageType.RECORD_KEYS;
    }
}
