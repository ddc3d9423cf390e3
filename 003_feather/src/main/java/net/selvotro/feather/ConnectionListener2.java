/*
 * Declares a callback that receives a player and a connection, plus three hooks built by
 * Providers.createProvider for join, login and spawn. Each factory turns the registered listener
 * array into one dispatcher that calls every listener in array order with the same two arguments.
 * An empty array dispatches to nobody.
 */
package net.selvotro.feather;

import net.minecraft.class_1657;
import net.minecraft.class_634;

import org.jetbrains.annotations.NotNull;

public interface ConnectionListener2 {

   void onConnected(@NotNull class_1657 player, @NotNull class_634 connection);

   /**
    * The three factories are identical, so which event a listener hears depends only on which
    * field it is registered with.
    */
   EventHook<ConnectionListener2> joinEvent = Providers.createProvider(ConnectionListener2.class, list -> {
      return (player, con) -> {
         ConnectionListener2[] listeners = list;
         int count = list.length;
         for(int index = 0; index < count; ++index) {
            ConnectionListener2 listener = listeners[index];
            listener.onConnected(player, con);
         }
      };
   });
   EventHook<ConnectionListener2> loginEvent = Providers.createProvider(ConnectionListener2.class, list -> {
      return (player, con) -> {
         ConnectionListener2[] listeners = list;
         int count = list.length;
         for(int index = 0; index < count; ++index) {
            ConnectionListener2 listener = listeners[index];
            listener.onConnected(player, con);
         }
      };
   });
   EventHook<ConnectionListener2> spawnEvent = Providers.createProvider(ConnectionListener2.class, list -> {
      return (player, con) -> {
         ConnectionListener2[] listeners = list;
         int count = list.length;
         for(int index = 0; index < count; ++index) {
            ConnectionListener2 listener = listeners[index];
            listener.onConnected(player, con);
         }
      };
   });
}
