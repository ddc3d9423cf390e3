/*
 * Alters class_10444 so that every instance built with this mixin shares one class_10446, the one
 * created during the first constructor run. After construction, field_55340 is swapped for a
 * shared empty array. method_65608 returns false at once whenever field_55339 is 0, skipping its
 * body.
 */
package net.selvotro.feather.mixin.client;

import net.minecraft.class_10444;

import org.jetbrains.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_10444.class)
public abstract class PlaceholderPoolMixin {

   /**
    * A single zero-length array is shared by every instance; with no elements, it has no contents
    * to change.
    */
   @Unique
   private static final class_10444.class_10446[] emptyPlaceholders = new class_10444.class_10446[0];
   @Shadow
   private class_10444.class_10446[] field_55340;
   @Shadow
   private int field_55339;
   @Unique
   private static class_10444.@Nullable class_10446 cachedPlaceholder;

   // All instances share one placeholder instead of creating a new one each time
   @Redirect(
      method = {"<init>"},
      at = @At(
         value = "NEW",
         target = "(Lnet/minecraft/class_10444;)Lnet/minecraft/class_10444$class_10446;"
      )
   )
   private static class_10444.class_10446 redirectPlaceholderCreation(class_10444 outer) {
      // The inner object is created with outer.new from the first instance that reaches this point
      // and is reused for every later instance.
      class_10444.class_10446 placeholder = cachedPlaceholder;
      if (placeholder == null) {
         placeholder = outer.new class_10446();
         cachedPlaceholder = placeholder;
      }

      return placeholder;
   }

   @Inject(
      method = {"<init>"},
      at = {@At("RETURN")}
   )
   private void clearPlaceholders(CallbackInfo ci) {
      // Running at RETURN means this overwrites whatever array the constructor assigned to
      // field_55340.
      field_55340 = emptyPlaceholders;
   }

   @Inject(
      method = {"method_65608"},
      at = {@At("HEAD")},
      cancellable = true
   )
   private void onCheckEmpty(CallbackInfoReturnable<Boolean> cir) {
      // For any other count, the original method runs and decides the result.
      if (field_55339 == 0) {
         cir.setReturnValue(false);
      }
   }
}
