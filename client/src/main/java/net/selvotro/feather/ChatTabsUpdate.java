/*
 * Wraps a list of chat tabs, which Gson serializes under the key "tabs", as a message whose action
 * is always LOAD_CHAT_TABS.
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class ChatTabsUpdate implements ActionProvider {

    @SerializedName("tabs")
    @NotNull
    private final List<ChatTab> tabs;

    public ChatTabsUpdate(@NotNull List<ChatTab> tabs) {
        // The list is kept as given, without a copy.
        this.tabs = tabs;
    }

    @NotNull
    public List<ChatTab> getTabs() {
        return tabs;
    }

    @NotNull
    @Override
    public MessageType getAction() {
        return MessageType.LOAD_CHAT_TABS;
    }
}
