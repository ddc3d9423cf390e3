/*
 * Sends the frontend a new PauseScreenOpener when open is true and a PauseScreenCloseHandler when
 * it is false, through MessageSender.
 */
package net.selvotro.feather;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;

@Singleton
public class OpenStateNotifier {

	private final MessageSender messageSender;

	@Inject
	OpenStateNotifier(
			MessageSender messagingHandler
	) {
		this.messageSender = messagingHandler;
	}

	public void sendOpenState(
			boolean open
	) {
		ActionProvider message = open ? new PauseScreenOpener() : new PauseScreenCloseHandler();
		this.messageSender.sendToFrontend(message);
	}

}
