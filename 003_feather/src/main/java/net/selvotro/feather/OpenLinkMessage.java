/*
 * Carries one link string, serialized by Gson under the key "link", and reports OPEN_LINK as its
 * call type.
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.NotNull;

public class OpenLinkMessage implements CallTypeHolder {

    @SerializedName("link")
    @NotNull
    private final String link;

    public OpenLinkMessage(@NotNull String link) {
        this.link = link;
    }

    public String getLink() {
        return this.link;
    }

    @Override
    @NotNull
    public PacketType getCallType() {
        return PacketType.OPEN_LINK;
    }
}
