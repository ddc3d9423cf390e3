/*
 * Sends the full list of chat tabs to the frontend by wrapping it in a ChatTabsUpdate and passing
 * it to WindowLauncher.openInFrontend.
 */
package net.selvotro.feather;

import java.util.List;

import net.selvotro.vendor.javax.inject.Inject;

import org.jetbrains.annotations.NotNull;

public class ChatTabListPublisher {
    private final WindowLauncher eventBus;

    @Inject
    ChatTabListPublisher(WindowLauncher eventBus) {
        this.eventBus = eventBus;
    }

    public void publishTabs(@NotNull List<ChatTab> tabs) {
        ChatTabsUpdate update = new ChatTabsUpdate(tabs);
        eventBus.openInFrontend(update);
    }
}
