/*
 * Wraps a list of favorite server models in a LoadHomepageServersMessage and sends it to the
 * frontend through the injected MessageSender.
 */
package net.selvotro.feather;

import java.util.List;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;

@Singleton
public class SocialListSender {

	private final MessageSender messageSender;

	@Inject
	SocialListSender(MessageSender messageSender) {
		this.messageSender = messageSender;
	}

	public void sendSocialList(List<FavoriteServerManager.FavoriteServerModel> list) {
		this.messageSender.sendToFrontend(new LoadHomepageServersMessage(list));
	}
}
