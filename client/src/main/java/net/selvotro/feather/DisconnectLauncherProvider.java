/*
 * Reports MessageType.DISCONNECT_LAUNCHER as the fixed action of this ActionProvider.
 */
package net.selvotro.feather;

import org.jetbrains.annotations.NotNull;

public class DisconnectLauncherProvider implements ActionProvider {

   @NotNull
   @Override
   public MessageType getAction() {
      return MessageType.DISCONNECT_LAUNCHER;
   }
}
