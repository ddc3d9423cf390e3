/*
 * While PlayerLauncher.isLaunching reports true for the local player (class_746), three class_1657
 * behaviours change: field_5960 is forced to true right after method_5773 writes it, and
 * method_29920 and method_5675 return false without running their bodies. Any other class_1657,
 * and the local player when not launching, keeps the vanilla behaviour.
 */
package net.selvotro.feather.mixin.client;

import net.selvotro.feather.PlayerLauncher;
import net.minecraft.class_1657;
import net.minecraft.class_746;

import org.objectweb.asm.Opcodes;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_1657.class)
public abstract class ClientPlayerMixin {

  /**
   * Shifted after the PUTFIELD, so this assignment overrides the value method_5773 has just
   * stored.
   */
  @Inject(
      method = "method_5773",
      at =
          @At(
              value = "FIELD",
              target = "Lnet/minecraft/class_1657;field_5960:Z",
              opcode = Opcodes.PUTFIELD,
              shift = At.Shift.AFTER))
  private void onBaseTick(CallbackInfo callback) {
    // Casting through Object lets the instanceof test compile, since the mixin class itself is not
    // related to class_746.
    if ((Object) this instanceof class_746 player && PlayerLauncher.isLaunching(player)) {
        player.field_5960 = true;
    }
  }

  @Inject(
      method = "method_29920",
      at = @At("HEAD"),
      cancellable = true)
  private void onCollisionCheck(CallbackInfoReturnable<Boolean> callback) {
    if ((Object) this instanceof class_746 player && PlayerLauncher.isLaunching(player)) {
        callback.setReturnValue(false);
    }
  }

  @Inject(
      method = "method_5675",
      at = @At("HEAD"),
      cancellable = true)
  private void onPushableCheck(CallbackInfoReturnable<Boolean> callback) {
    if ((Object) this instanceof class_746 player && PlayerLauncher.isLaunching(player)) {
        callback.setReturnValue(false);
    }
  }
}
