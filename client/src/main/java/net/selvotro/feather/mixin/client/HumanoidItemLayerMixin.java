/*
 * Swaps the class_1799 that class_970.method_17157 passes to method_4169 for the stack returned by
 * ArmorTrimManager.applyTrim, so the drawn item can differ from the one held.
 */
package net.selvotro.feather.mixin.client;

import com.llamalad7.mixinextras.sugar.Local;

import net.selvotro.feather.ArmorTrimManager;
import net.selvotro.feather.EntityAccess;
import net.minecraft.class_10034;
import net.minecraft.class_1309;
import net.minecraft.class_1799;
import net.minecraft.class_970;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyArg;

@Mixin(class_970.class)
public class HumanoidItemLayerMixin {

  @ModifyArg(
      method = "method_17157(Lnet/minecraft/class_4587;Lnet/minecraft/class_11659;ILnet/minecraft/class_10034;FF)V",
      at = @At(
          value = "INVOKE",
          target = "Lnet/minecraft/class_970;method_4169(Lnet/minecraft/class_4587;Lnet/minecraft/class_11659;Lnet/minecraft/class_1799;Lnet/minecraft/class_1304;ILnet/minecraft/class_10034;)V"
      )
  )
  private class_1799 feather$replaceArmorStack(class_1799 itemStack, @Local(argsOnly = true) class_10034 humanoidRenderState) {
    // applyTrim receives the render state's entity, fetched through EntityAccess and treated as a
    // class_1309, together with the stack about to be drawn.
    return ArmorTrimManager.applyTrim((class_1309) ((EntityAccess) humanoidRenderState).feather$getEntity(), itemStack);
  }
}
