/*
 * Carries a list of chat tabs, serialized by Gson under the "tabs" key, and tags itself as a
 * LOAD_CHAT_TABS message through getAction; the list is stored as passed.
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class LoadChatTabsPacket implements ActionProvider
{
    @SerializedName("tabs")
    @NotNull
    private final List<ChatTab> tabs;

    public LoadChatTabsPacket(final @NotNull List<ChatTab> tabs) {
        this.tabs = tabs;
    }

    public @NotNull List<ChatTab> getTabs() {
        return this.tabs;
    }

    @Override
    public @NotNull MessageType getAction() {
        return MessageType.LOAD_CHAT_TABS;
    }
}
