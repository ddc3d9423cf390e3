/*
 * Overrides the value returned by class_1657.method_49484 while ToggleSprintModule is enabled and
 * fly-boosting and method_7340 returns true; otherwise the original method runs untouched.
 */
package net.selvotro.feather.mixin.client;

import net.selvotro.feather.ModuleRegistry2;
import net.selvotro.feather.ToggleSprintModule;
import net.selvotro.feather.ValueHolder;
import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_1656;
import net.minecraft.class_1657;
import net.minecraft.class_1937;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_1657.class)
public abstract class PlayerFlySpeedMixin extends class_1309 {

    @Unique
    private static final ValueHolder<ToggleSprintModule> toggleSprintHolder = ModuleRegistry2.lazy(ToggleSprintModule.class);

    @Shadow
    @Final
    private class_1656 field_7503;

    /**
     * Required only because the mixin extends class_1309; Mixin never runs mixin constructors.
     */
    protected PlayerFlySpeedMixin(class_1299<? extends class_1309> entityType, class_1937 level) {
        super((class_1299) entityType, level);
    }

    @Shadow
    public abstract boolean method_7340();

    @Inject(method = "method_49484", at = @At("HEAD"), cancellable = true)
    private void overrideFlySpeed(CallbackInfoReturnable<Float> cir) {
        ToggleSprintModule toggleSprint = toggleSprintHolder.getValue();
        if (toggleSprint.isEnabled3() && toggleSprint.isFlyBoosting() && method_7340()) {
            // When field_7503.field_7479 is set and method_5765 is false, the result is
            // method_7252, doubled when method_5624 is true, then scaled by the boost amount.
            // Example: 0.05 doubled to 0.1, times a boost of 1.5, gives 0.15.
            if (field_7503.field_7479 && !method_5765()) {
                float ret = method_5624() ? field_7503.method_7252() * 2 : field_7503.method_7252();
                // The boost amount is cast to float first, so the product stays a float.
                ret = ret * ((float) toggleSprint.getFlyBoostAmount());
                cir.setReturnValue(ret);
            } else {
                // Otherwise one of two fixed values replaces the original: 0.0259999985F when
                // method_5624 is true, 0.02F when it is false. The original body is cancelled in
                // both branches.
                cir.setReturnValue(method_5624() ? 0.0259999985F : 0.02F);
            }
        }
    }
}
