/*
 * Records the server passed to method_2548 on the ReconnectModule once that method has finished,
 * and marks the connection as multiplayer. The module comes from a lazily resolved holder shared
 * by all instances.
 */
package net.selvotro.feather.mixin.client;

import net.selvotro.feather.ModuleRegistry2;
import net.selvotro.feather.ReconnectModule;
import net.selvotro.feather.ValueHolder;
import net.minecraft.class_500;
import net.minecraft.class_642;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_500.class)
public class ConnectScreenMixin2 {

   @Unique
   private static final ValueHolder<ReconnectModule> reconnectHolder = ModuleRegistry2.lazy(ReconnectModule.class);

   @Inject(
      method = {"method_2548"},
      at = @At("TAIL")
   )
   public void onConnect(class_642 serverString, CallbackInfo ci) {
      ReconnectModule reconnect = reconnectHolder.getValue();
      // If the module is unavailable, nothing is recorded.
      if (reconnect == null) {
         return;
      }
      // Both fields are overwritten on every call, so the module keeps only the most recent
      // server.
      reconnect.serverInfo = serverString;
      reconnect.serverType = ReconnectModule.ConnectionType.MULTIPLAYER;
   }
}
