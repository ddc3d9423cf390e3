/*
 * Replaces class_8053.method_57409 with TooltipModule's trim tooltip when the module's hooks
 * report that feature enabled. The hook receives the consumer and the values held by the two
 * shadowed class_6880 fields, read through comp_349. If the module is absent or the feature is
 * off, the original method runs.
 */
package net.selvotro.feather.mixin.client;

import java.util.function.Consumer;

import net.selvotro.feather.ModuleRegistry2;
import net.selvotro.feather.TooltipModule;
import net.selvotro.feather.ValueHolder;
import net.minecraft.class_1792;
import net.minecraft.class_1836;
import net.minecraft.class_2561;
import net.minecraft.class_6880;
import net.minecraft.class_8053;
import net.minecraft.class_8054;
import net.minecraft.class_8056;
import net.minecraft.class_9473;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin({class_8053.class})
public class TooltipMixin {

   @Inject(
      method = {"method_57409"},
      at = {@At("HEAD")},
      cancellable = true
   )
   public void onAppendTooltip(
      class_1792.class_9635 tooltipContext,
      Consumer<class_2561> consumer,
      class_1836 tooltipFlag,
      class_9473 dataComponentGetter,
      CallbackInfo ci
   ) {
      TooltipModule tooltips = tooltipsHolder.getValue();
      // The null check covers the lazy holder having no module to give.
      if (tooltips != null && tooltips.hooks.isTrimTooltipEnabled()) {
         ci.cancel();
         // Because the original is cancelled, its lines are never emitted, and addTrimTooltip
         // supplies this method's only tooltip text.
         tooltips.hooks.addTrimTooltip(
            consumer, this.comp_3180.comp_349(), this.comp_3179.comp_349()
         );
      }
   }

   @Shadow
   @Final
   private class_6880<class_8056> comp_3180;
   @Shadow
   @Final
   private class_6880<class_8054> comp_3179;
   // The module is resolved lazily through ModuleRegistry2 rather than at class load.
   @Unique
   private static final ValueHolder<TooltipModule> tooltipsHolder = ModuleRegistry2.lazy(TooltipModule.class);
}
