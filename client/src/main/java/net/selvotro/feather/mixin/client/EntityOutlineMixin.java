/*
 * Changes one outline decision in class_1007.method_62604: the first method_74091 call after
 * class_1664.field_7559 is read is forced to false when the rendered state's entity is a player
 * wearing a cloak from CosmeticLayerRenderer2. Because require = 0, Mixin does not fail if the
 * target is not found, and the hook is then simply not applied.
 */
package net.selvotro.feather.mixin.client;

import com.llamalad7.mixinextras.injector.ModifyExpressionValue;
import com.llamalad7.mixinextras.sugar.Local;

import net.selvotro.feather.CosmeticLayerRenderer2;
import net.selvotro.feather.EntityAccess;
import net.selvotro.feather.GuiceServices;
import net.selvotro.feather.PlayerAccessor;
import net.selvotro.vendor.javax.inject.Provider;
import net.minecraft.class_10055;
import net.minecraft.class_1007;
import net.minecraft.class_1297;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Slice;

@Mixin({class_1007.class})
public class EntityOutlineMixin {

   @ModifyExpressionValue(
      method = {"method_62604(Lnet/minecraft/class_11890;Lnet/minecraft/class_10055;F)V"},
      at = {@At(
         value = "INVOKE",
         target = "Lnet/minecraft/class_11890;method_74091(Lnet/minecraft/class_1664;)Z",
         ordinal = 0
      )},
      slice = {@Slice(
         from = @At(
            value = "FIELD",
            target = "Lnet/minecraft/class_1664;field_7559:Lnet/minecraft/class_1664;"
         )
      )},
      require = 0
   )
   private boolean shouldRenderOutline(boolean original, @Local(argsOnly = true) class_10055 state) {
      // A false original short-circuits, so the cosmetic lookup runs only when the outline would
      // otherwise be drawn.
      if (!original) {
         return false;
      } else {
         // The state object must implement EntityAccess, or this cast throws. The instanceof test
         // that follows also rejects a null entity.
         class_1297 outliningEntity =
            ((EntityAccess) state).feather$getEntity();
         // A player wearing a cloak does not show this part
         return outliningEntity instanceof PlayerAccessor && cosmeticRendererProvider.get()
            .getCloak(outliningEntity) != null ? false : original;
      }
   }

   // The provider is obtained once, at class initialisation; get() is called on every outline
   // check.
   @Unique
   private static final Provider<CosmeticLayerRenderer2> cosmeticRendererProvider = GuiceServices.getProvider(
      CosmeticLayerRenderer2.class
   );
}
