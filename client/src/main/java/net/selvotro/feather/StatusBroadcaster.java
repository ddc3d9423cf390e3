/*
 * Builds world-settings status, whitelist and menu messages and sends each one to the frontend
 * through the injected MessageSender. sendStopped sends an inactive status with null settings.
 */
package net.selvotro.feather;

import java.util.Collection;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;

@Singleton
public class StatusBroadcaster {
  private final MessageSender messaging;

  @Inject
  StatusBroadcaster(MessageSender outgoingMessagingHandler) {
    this.messaging = outgoingMessagingHandler;
  }

  public void sendStatus(boolean active, ServerSettings settings) {
    messaging.sendToFrontend(new WorldSettingsStatus(active, settings));
  }

  public void sendStopped() {
    messaging.sendToFrontend(new WorldSettingsStatus(false, null));
  }

  public void sendPlayers(Collection<McAccount> players) {
    messaging.sendToFrontend(new LoadWhitelistMessage(players));
  }

  public void sendRefresh() {
    messaging.sendToFrontend(new OpenWorldMenuItem());
  }
}
