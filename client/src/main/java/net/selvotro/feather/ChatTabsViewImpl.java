/*
 * Single-instance implementation that forwards each call to a publisher: refresh publishes a reset
 * on the ChatTabResetPublisher and setTabs publishes the given list on the ChatTabListPublisher.
 * It keeps no state of its own, so ordering and delivery are left to the publishers.
 */
package net.selvotro.feather;

import java.util.List;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;

import org.jetbrains.annotations.NotNull;

@Singleton
class ChatTabsViewImpl implements ChatTabsView {

    private final ChatTabResetPublisher chatTabsRenderer;
    private final ChatTabListPublisher chatTabsStore;

    @Inject ChatTabsViewImpl(ChatTabResetPublisher chatTabsRenderer, ChatTabListPublisher chatTabsStore) {
        this.chatTabsRenderer = chatTabsRenderer;
        this.chatTabsStore = chatTabsStore;
    }

    @Override
    public void refresh() {
        chatTabsRenderer.publishReset();
    }

    @Override
    public void setTabs(@NotNull List<ChatTab> tabs) {
        chatTabsStore.publishTabs(tabs);
    }

}
