/*
 * Holds a header list as a message with action LOAD_MOD_MENU_HEADER; Gson names the field
 * "header".
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Carries the server header list for the mod menu.
 */
public class ModMenuHeaderMessage implements ActionProvider {
    @SerializedName("header")
    private final List<HeaderSelection> header;

    public ModMenuHeaderMessage(List<HeaderSelection> serverHeaders) {
        // Stores the caller's list reference, so later changes to it show in getHeader.
        this.header = serverHeaders;
    }

    public List<HeaderSelection> getHeader() {
        return this.header;
    }

    @Override
    @NotNull
    public MessageType getAction() {
        return MessageType.LOAD_MOD_MENU_HEADER;
    }
}
