/*
 * Sends the whole macro set to the frontend as a MacroSyncMessage; it writes no file itself.
 */
package net.selvotro.feather;

import java.util.Set;

import net.selvotro.vendor.javax.inject.Inject;

import org.jetbrains.annotations.NotNull;

class MacroFileWriter {
  private final MessageSender networkSender;

  @Inject
  MacroFileWriter(MessageSender networkSender) {
    this.networkSender = networkSender;
  }

  public void sendMacros(@NotNull Set<Macro> macros) {
    this.networkSender.sendToFrontend(new MacroSyncMessage(macros));
  }
}
