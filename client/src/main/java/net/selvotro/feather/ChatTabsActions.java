/*
 * Bridges the ThemeRefreshListener callbacks to chat-tab dispatchers: refresh opens the chat tabs
 * menu, and publishPresets passes the given list straight to the loader to be sent.
 */
package net.selvotro.feather;

import java.util.List;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;

import org.jetbrains.annotations.NotNull;

/**
 * Forwards chat tab requests to their dispatchers.
 */
@Singleton
class ChatTabsActions implements ThemeRefreshListener {

    private final ChatTabsMenuOpener openChatTabsMenuDispatcher;
    private final ChatTabsLoader loadChatTabsDispatcher;

    @Inject
    ChatTabsActions(ChatTabsMenuOpener openChatTabsMenuDispatcher, ChatTabsLoader loadChatTabsDispatcher) {
        this.openChatTabsMenuDispatcher = openChatTabsMenuDispatcher;
        this.loadChatTabsDispatcher = loadChatTabsDispatcher;
    }

    @Override
    public void refresh() {
        openChatTabsMenuDispatcher.openChatTabsMenu();
    }

    @Override
    public void publishPresets(@NotNull List<ChatTab> waypoints) {
        // The list reference is forwarded as is, with no filtering here, so an empty list is sent
        // unchanged.
        loadChatTabsDispatcher.sendChatTabs(waypoints);
    }

}
