/*
 * A Gson-serializable pair of key codes and display text that always reports CALLBACK as its
 * action type.
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.NotNull;

public class KeyBindingEntry implements ActionProvider {
    /**
     * The array is stored and returned as given, so changes the caller makes through getKeys show
     * up in this entry.
     */
    @SerializedName("keys") private final int[] keys;
    @SerializedName("display") @NotNull private final String display;

    public KeyBindingEntry(int[] keys, @NotNull String display) {
        this.keys = keys;
        this.display = display;
    }

    public int[] getKeys() {
        return keys;
    }

    @NotNull
    public String getDisplay() {
        return display;
    }

    @Override
    @NotNull
    public MessageType getAction() {
        return MessageType.CALLBACK;
    }
}
