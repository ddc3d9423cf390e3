/*
 * Message holding a list of chat tabs, which Gson maps under the JSON key "tabs". getMessageType
 * tags it LOAD_CHAT_TABS.
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class LoadChatTabsPacket implements FeatherMessage {
    @SerializedName("tabs")
    @NotNull
    private final List<ChatTab> tabs;

    public LoadChatTabsPacket(@NotNull List<ChatTab> tabs) {
        this.tabs = tabs;
    }

    @NotNull
    public List<ChatTab> getTabs() {
        return tabs;
    }

    @Override
    @NotNull
    public MessageType getMessageType() {
        return MessageType.LOAD_CHAT_TABS;
    }
}
