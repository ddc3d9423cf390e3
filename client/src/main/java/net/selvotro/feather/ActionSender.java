/*
 * Injected helper that builds a new OpenCosmeticsPacket on each sendDefault call and hands it to
 * WindowLauncher.openInFrontend.
 */
package net.selvotro.feather;

import net.selvotro.vendor.javax.inject.Inject;

class ActionSender {

  private final WindowLauncher bus;

  @Inject
  ActionSender(WindowLauncher bus) {
    this.bus = bus;
  }

  public void sendDefault() {
    var packet = new OpenCosmeticsPacket();
    this.bus.openInFrontend(packet);
  }
}
