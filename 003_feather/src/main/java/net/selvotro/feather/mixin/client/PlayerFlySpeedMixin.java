/*
 * Replaces the result of getFlyingSpeed when ToggleSprintModule is enabled, fly boosting is on and
 * method_7340 is true. If any of these fails, the original method runs unchanged.
 */
package net.selvotro.feather.mixin.client;

import net.selvotro.feather.ComponentRegistry2;
import net.selvotro.feather.Provider2;
import net.selvotro.feather.ToggleSprintModule;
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
    private static final Provider2<ToggleSprintModule> flyHandle = ComponentRegistry2.lazyProvider(ToggleSprintModule.class);

    @Shadow
    @Final
    private class_1656 field_7503;

    protected PlayerFlySpeedMixin(class_1299<? extends class_1309> entityType, class_1937 level) {
        super(entityType, level);
    }

    @Shadow
    public abstract boolean method_7340();

    @Inject(method = "getFlyingSpeed()F", at = @At("HEAD"), cancellable = true)
    private void onGetFlyingSpeed(CallbackInfoReturnable<Float> cir) {
        ToggleSprintModule manager = flyHandle.get();
        // All three checks must pass; otherwise cir is never set and the vanilla value is
        // returned.
        if (manager.isEnabled() && manager.isFlyBoosting() && this.method_7340()) {
            if (this.field_7503.field_7479 && !this.method_5765()) {
                // The boost multiplies the base from method_7252, and the result is doubled when
                // method_5624 is true. For example, a base of 0.05 with a boost of 3 gives 0.15,
                // or 0.3 when doubled.
                cir.setReturnValue(this.method_5624() ? this.field_7503.method_7252() * 2.0F * manager.getFlyBoostAmount() : manager.getFlyBoostAmount() * this.field_7503.method_7252());
            } else {
                // When field_7479 is false or method_5765 is true, the fixed constants 0.02 and
                // 0.025999999 are returned instead, chosen by method_5624 and without any boost.
                cir.setReturnValue(this.method_5624() ? 0.025999999F : 0.02F);
            }
        }
    }

}
