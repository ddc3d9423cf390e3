/*
 * Wraps a chat tab list in a LoadChatTabsPacket and sends it to the frontend over the injected
 * MessageSender.
 */
package net.selvotro.feather;

import java.util.List;

import net.selvotro.vendor.javax.inject.Inject;

import org.jetbrains.annotations.NotNull;

public class TabListSender {
    private final MessageSender eventBus;

    @Inject
    TabListSender(MessageSender eventBus) {
        this.eventBus = eventBus;
    }

    public void sendTabList(@NotNull List<ChatTab> tabs) {
        LoadChatTabsPacket packet = new LoadChatTabsPacket(tabs);

        this.eventBus.sendToFrontend(packet);
    }
}
