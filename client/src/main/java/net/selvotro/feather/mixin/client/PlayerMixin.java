/*
 * Hooks class_1657 in two ways. For the local player (class_746), it passes method_23669
 * completion to PlayerSync and method_7322 exhaustion amounts to ClientSurvivalBridge. It also
 * returns the raw movement argument from method_18796 while PodiumController reports that player
 * on a podium. For any player registered with a ShadowPlayerContext, method_7325 and method_7317
 * answer from the context's local player after a PLAYER_READ capability check.
 */
package net.selvotro.feather.mixin.client;

import com.llamalad7.mixinextras.injector.ModifyReturnValue;
import com.llamalad7.mixinextras.sugar.Local;

import net.selvotro.feather.ClientSurvivalBridge;
import net.selvotro.feather.ModPermission;
import net.selvotro.feather.PlayerContextRegistry;
import net.selvotro.feather.ShadowPlayerContext;
import net.selvotro.feather.PlayerSync;
import net.selvotro.feather.PodiumController;
import net.minecraft.class_1657;
import net.minecraft.class_243;
import net.minecraft.class_746;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_1657.class)
public abstract class PlayerMixin {

   @Inject(
      method = {"method_23669"},
      at = @At("TAIL")
   )
   private void syncFlightState(CallbackInfo callback) {
      // The pattern match limits this to class_746 instances; other players pass without effect.
      if ((Object)this instanceof class_746 player) {
         PlayerSync.onStartFlying(player);
      }

   }

   @ModifyReturnValue(
      method = {"method_7325"},
      at = @At("RETURN")
   )
   private boolean modifySpectator(boolean original) {
      ShadowPlayerContext context = PlayerContextRegistry.getForEntity((class_1657)(Object)this);
      if (context == null) {
         return original;
      }
      // The capability check runs before the local player is read, labelled with the method it
      // guards.
      context.requireCapability(ModPermission.PLAYER_READ, "Player.isSpectator");
      return context.getLocalPlayer().method_7325();
   }

   @ModifyReturnValue(
      method = {"method_7317"},
      at = @At("RETURN")
   )
   private boolean modifyHurt(boolean original) {
      ShadowPlayerContext context = PlayerContextRegistry.getForEntity((class_1657)(Object)this);
      if (context == null) {
         return original;
      }
      context.requireCapability(ModPermission.PLAYER_READ, "Player.isHurt");
      class_746 localPlayer = context.getLocalPlayer();
      // Both bounds are strict. For example, health 12 of 20 gives true, while 20 of 20 and 0 of
      // 20 both give false.
      return localPlayer.method_6032() > 0.0F && localPlayer.method_6032() < localPlayer.method_6063();
   }

   @Inject(
      method = {"method_7322"},
      at = @At("HEAD")
   )
   private void captureExhaustion(float amount, CallbackInfo callback) {
      // Injected at HEAD, so the amount is captured before the original method handles it.
      if ((Object)this instanceof class_746 player) {
         ClientSurvivalBridge.captureActionExhaustion(player, amount);
      }

   }

   @ModifyReturnValue(
      method = {"method_18796"},
      at = @At("RETURN")
   )
   private class_243 modifyMovementVector(class_243 original, @Local(argsOnly = true) class_243 movement) {
      // On a podium the caller's movement vector comes back unchanged in place of the computed
      // one; every other case keeps the original result.
      return (Object)this instanceof class_746 player && PodiumController.isOnPodium(player) ? movement : original;
   }
}
