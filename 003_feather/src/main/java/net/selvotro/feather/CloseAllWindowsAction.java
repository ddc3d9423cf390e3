/*
 * Marker whose only job is to report the CLOSE_ALL_WINDOWS packet type.
 */
package net.selvotro.feather;

import org.jetbrains.annotations.NotNull;

public class CloseAllWindowsAction implements CallTypeHolder {
   @NotNull
   @Override
   public PacketType getCallType() {
      return PacketType.CLOSE_ALL_WINDOWS;
   }
}
