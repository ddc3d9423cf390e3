/*
 * Gson-serialized hotkey holding key codes under "keys" and a display label under "display"; its
 * action type is always CALLBACK.
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.NotNull;

public class Hotkey implements ActionProvider {

    @SerializedName("keys")
    private final int[] keys;

    @SerializedName("display")
    @NotNull
    private final String display;

    public Hotkey(int[] keys, @NotNull String display) {
        this.keys = keys;
        this.display = display;
    }

    /**
     * Returns the stored array itself, so changes made by the caller show up in this hotkey.
     */
    public int[] getKeys() {
        return keys;
    }

    @NotNull
    public String getDisplay() {
        return display;
    }

    @NotNull
    @Override
    public MessageType getAction() {
        return MessageType.CALLBACK;
    }
}
