/*
 * Forwards theme-refresh callbacks to the frontend: refresh sends an open-tabs message through
 * TabRefreshSender, and publishPresets sends the given tabs through TabListSender.
 */
package net.selvotro.feather;

import java.util.List;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;

import org.jetbrains.annotations.NotNull;

@Singleton
class ChatTabController implements ThemeRefreshListener {
    private final TabRefreshSender refreshSender;
    private final TabListSender listSender;

    @Inject
    ChatTabController(TabRefreshSender refreshSender, TabListSender listSender) {
        this.refreshSender = refreshSender;
        this.listSender = listSender;
    }

    @Override
    public void refresh() {
        this.refreshSender.sendRefresh();
    }

    @Override
    public void publishPresets(@NotNull List<ChatTab> chatTabs) {
        this.listSender.sendTabList(chatTabs);
    }
}
