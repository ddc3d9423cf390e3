/*
 * Wraps a list of ItemListEntry values in an ItemCounterSelectionsPacket and passes it to the
 * injected WindowLauncher's openInFrontend, keeping no state between calls.
 */
package net.selvotro.feather;

import java.util.List;

import net.selvotro.vendor.javax.inject.Inject;

import org.jetbrains.annotations.NotNull;

public class CounterRemoveSender {
   private final WindowLauncher dispatcher;

   @Inject
   CounterRemoveSender(WindowLauncher dispatcher) {
      this.dispatcher = dispatcher;
   }

   public void sendRemoveCounters(@NotNull List<ItemListEntry> entries) {
      ItemCounterSelectionsPacket payload = new ItemCounterSelectionsPacket(entries);
      this.dispatcher.openInFrontend(payload);
   }
}
