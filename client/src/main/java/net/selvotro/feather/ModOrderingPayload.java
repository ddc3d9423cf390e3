/*
 * A Gson payload that carries a list of strings under the key "ordering" and reports
 * SAVE_MOD_ORDERING as its action.
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class ModOrderingPayload implements ActionProvider {

    @SerializedName("ordering")
    @NotNull
    private final List<String> ordering;

    public ModOrderingPayload(@NotNull List<String> ordering) {
        // Stores the caller's list itself, so getOrdering returns that same list instance.
        this.ordering = ordering;
    }

    @NotNull
    public List<String> getOrdering() {
        return this.ordering;
    }

    @NotNull
    @Override
    public MessageType getAction() {
        return MessageType.SAVE_MOD_ORDERING;
    }
}
