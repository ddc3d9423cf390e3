/*
 * Message data tagged OPEN_LINK with one link string under JSON key "link"; OpenLinkHandler reads
 * it through getLink.
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.NotNull;

public class OpenLinkPayload implements ActionProvider {

    @SerializedName("link")
    @NotNull
    private final String link;

    public OpenLinkPayload(@NotNull String link) {
        this.link = link;
    }

    public String getLink() {
        return link;
    }

    @Override
    @NotNull
    public MessageType getAction() {
        return MessageType.OPEN_LINK;
    }
}
