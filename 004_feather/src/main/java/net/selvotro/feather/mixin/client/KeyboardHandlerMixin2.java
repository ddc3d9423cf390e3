/*
 * Replaces the hasControlDown check inside keyPressed of class_465 with a check of the ColorCodes
 * editor's configured modifier key.
 */
package net.selvotro.feather.mixin.client;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.selvotro.feather.ColorCodes;
import net.selvotro.feather.GuiceServices;
import net.selvotro.vendor.javax.inject.Provider;
import net.minecraft.class_11908;
import net.minecraft.class_465;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(class_465.class)
public class KeyboardHandlerMixin2 {

  @Unique
  private static final Provider<ColorCodes> colorCodesRef = GuiceServices.getProvider(ColorCodes.class);


  @WrapOperation(
    method = "keyPressed",
    at = @At(
        value = "INVOKE",
        target = "Lnet/minecraft/client/input/KeyEvent;hasControlDown()Z"
    )
  )
  public boolean wrapHasControlDown(class_11908 keyEvent, Operation<Boolean> original) {
    // When the provider yields null the original check runs; otherwise Control itself is never
    // consulted, so with the modifier key not held the result is false even while Control is down.
    ColorCodes colorCodes = this.colorCodesRef.get();
    if (colorCodes == null) return original.call(keyEvent);
    return ((ColorCodes.EditorConfigValues) colorCodes.getConfig()).modifierKey.isHeld();
  }
}
