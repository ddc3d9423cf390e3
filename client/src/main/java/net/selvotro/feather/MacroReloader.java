/*
 * Sends OpenAutoTextMenuMessage to the frontend; AutoTextModule triggers it through
 * MacroPersistence.reload each time it opens the macro screen.
 */
package net.selvotro.feather;

import net.selvotro.vendor.javax.inject.Inject;

public class MacroReloader {
  private final MessageSender networkSender;

  @Inject
  MacroReloader(MessageSender networkSender) {
    this.networkSender = networkSender;
  }

  public void sendReloadRequest() {
    this.networkSender.sendToFrontend(new OpenAutoTextMenuMessage());
  }
}
