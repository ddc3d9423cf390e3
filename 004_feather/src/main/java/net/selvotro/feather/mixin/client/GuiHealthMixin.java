/*
 * Adjusts the health area of class_329 according to HudModule settings. It can replace the
 * contextual info state, hide the vehicle heart count from renderPlayerHealth, and shift the
 * vehicle health and air bubble rows upward. Each matrix push made at a HEAD or call site is
 * paired with a pop at that method's RETURN under the same conditions, which keeps the pose stack
 * of the class_332 graphics balanced.
 */
package net.selvotro.feather.mixin.client;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.selvotro.feather.ElementSupplier;
import net.selvotro.feather.ElementRegistry;
import net.selvotro.feather.HudModule;
import net.minecraft.class_1309;
import net.minecraft.class_310;
import net.minecraft.class_329;
import net.minecraft.class_332;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_329.class)
public abstract class GuiHealthMixin {
  @Shadow
  protected abstract int method_1744(final class_1309 entity);

  @Shadow
  protected abstract class_1309 method_1734();

  @Shadow
  protected abstract int method_1733(final int vehicleHearts);

  @Shadow
  protected abstract boolean method_70840();

  @Shadow
  @Final
  private class_310 field_2035;


  @Unique
  private static final ElementSupplier<HudModule> hudModule = ElementRegistry.lazyOf(HudModule.class);

  @Inject(
      method = "nextContextualInfoState",
      at = @At(value = "RETURN"),
      cancellable = true
  )
  private void cancelContextualState(CallbackInfoReturnable<class_329.class_11220> cir) {
    HudModule hud = hudModule.get();
    // Only a return value of field_59822 is considered; any other state is left as computed.
    if (cir.getReturnValue() != class_329.class_11220.field_59822) return;
    if (hud.isLoaded() && ((HudModule.HudSettings) hud.getContext()).showExperienceBar) {
      // Keeps field_59822 when field_1724.method_3151() is above zero or when
      // field_1903.method_1434() is true.
      if (field_2035.field_1724.method_3151() > 0.0F || field_2035.field_1690.field_1903.method_1434()) {
        return;
      }
      // Switches to field_59820 only when method_2913 holds on the field_1761 of the method_1551
      // instance.
      if (class_310.method_1551().field_1761.method_2913()) {
        cir.setReturnValue(class_329.class_11220.field_59820);
      }
    }
  }

  @WrapOperation(
      method = "renderPlayerHealth",
      at = @At(
          value = "INVOKE",
          target = "Lnet/minecraft/client/gui/Gui;getVehicleMaxHearts(Lnet/minecraft/world/entity/LivingEntity;)I"
      )
  )
  private int wrapVehicleHealthCount(class_329 instance, class_1309 vehicle, Operation<Integer> original) {
    // With shiftVehicleHealth on, renderPlayerHealth receives 0 from getVehicleMaxHearts instead
    // of the real count; otherwise the original call runs.
    if (hudModule.get().isLoaded() && ((HudModule.HudSettings) hudModule.get().getContext()).shiftVehicleHealth) return 0;
    return original.call(instance, vehicle);
  }


  @Inject(method = "renderVehicleHealth",
          at = @At(value = "HEAD"))
  public void onVehicleHealthHead(class_332 guiGraphics, CallbackInfo ci) {
    if (this.method_1734() == null) return;
    // The push comes before the module checks so that the RETURN handler, which tests only
    // method_1734() for null, has a matching matrix to pop even when the module is not loaded.
    guiGraphics.method_51448().pushMatrix();

    if (!hudModule.get().isLoaded()) return;
    HudModule.HudSettings data = (HudModule.HudSettings) hudModule.get().getContext();
    if (data.shiftVehicleHealth && field_2035.field_1761.method_2913()) {
      // Moves the vehicle health up by 10 units, one row, when shiftVehicleHealth is set and
      // method_2913 holds.
      guiGraphics.method_51448().translate(0.0F, -10.0F);
    }
  }

  @Inject(method = "renderVehicleHealth",
          at = @At(value = "RETURN"))
  public void onVehicleHealthReturn(class_332 guiGraphics, CallbackInfo ci) {
    if (this.method_1734() == null) return;
    guiGraphics.method_51448().popMatrix();
  }

  @Inject(method = "renderPlayerHealth",
          at = @At(value = "INVOKE",
                  target = "Lnet/minecraft/client/gui/Gui;renderAirBubbles(Lnet/minecraft/client/gui/GuiGraphics;Lnet/minecraft/world/entity/player/Player;III)V"))
  public void onAirBubblesRender(class_332 guiGraphics, CallbackInfo ci) {
    if (!hudModule.get().isLoaded()) return;
    HudModule.HudSettings data = (HudModule.HudSettings) hudModule.get().getContext();
    if (!data.shiftVehicleHealth) return;
    class_1309 livingEntity = this.method_1734();
    if (livingEntity == null) return;
    // The push happens only after all three checks pass; onPlayerHealthReturn repeats the same
    // checks to decide whether to pop.
    guiGraphics.method_51448().pushMatrix();
    // Move the air bubbles up by one row per visible vehicle heart row.
    int i = this.method_1744(livingEntity);
    // Example: if method_1733 returns 2 for the count from method_1744, the bubbles move up 20
    // units.
    int j = this.method_1733(i);
    guiGraphics.method_51448().translate(0.0F, j * -10);
  }

  @Inject(method = "renderPlayerHealth",
          at = @At(value = "RETURN"))
  public void onPlayerHealthReturn(class_332 guiGraphics, CallbackInfo ci) {
    if (!hudModule.get().isLoaded()) return;
    HudModule.HudSettings data = (HudModule.HudSettings) hudModule.get().getContext();
    // Mirrors the checks that onAirBubblesRender makes before its push.
    if (!data.shiftVehicleHealth || this.method_1734() == null) return;
    guiGraphics.method_51448().popMatrix();
  }
}
