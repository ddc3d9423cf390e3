/*
 * Wraps a list of chat tabs in a LoadChatTabsPacket and hands it to the injected MessageSender for
 * the frontend, one packet per call.
 */
package net.selvotro.feather;

import java.util.List;

import net.selvotro.vendor.javax.inject.Inject;

import org.jetbrains.annotations.NotNull;

public class ChatTabsLoader {

	private final MessageSender messagingHandler;

	@Inject
	ChatTabsLoader(MessageSender messagingHandler) {
		this.messagingHandler = messagingHandler;
	}

	public void sendChatTabs(@NotNull List<ChatTab> tabs) {
		LoadChatTabsPacket loadChatTabs = new LoadChatTabsPacket(tabs);
		this.messagingHandler.sendToFrontend(loadChatTabs);
	}
}
