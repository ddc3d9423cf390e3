/*
 * A Gson-serialised message carrying three link strings under the JSON names homepage, modMenu and
 * other, each of which may be null. The fields are fixed at construction, and getAction supplies
 * the message type it reports.
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ExternalLinksPayload implements ActionProvider {
    @Override
    @NotNull
    public MessageType getAction() {
        return MessageType.SET_OVERLAY_BACKGROUND;
    }

    @SerializedName("homepage")
    @Nullable
    private final String homepage;
    @SerializedName("modMenu")
    @Nullable
    private final String modMenu;
    @SerializedName("other")
    @Nullable
    private final String other;

    public ExternalLinksPayload(String homepage, String modMenu, String other) {
        this.homepage = homepage;
        this.modMenu = modMenu;
        this.other = other;
    }
}
