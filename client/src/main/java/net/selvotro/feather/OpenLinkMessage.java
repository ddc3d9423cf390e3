/*
 * Carries a link serialized under the JSON key "link" and reports itself as an OPEN_LINK message
 * action.
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.NotNull;

public class OpenLinkMessage implements ActionProvider {

    @SerializedName("link")
    @NotNull
    private final String link;

    public OpenLinkMessage(@NotNull String link) {
        this.link = link;
    }

    public String getLink() {
        return this.link;
    }

    @NotNull
    @Override
    public MessageType getAction() {
        return MessageType.OPEN_LINK;
    }
}
