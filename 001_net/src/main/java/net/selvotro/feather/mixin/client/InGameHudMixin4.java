package net.selvotro.feather.mixin.client;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.selvotro.feather.ItemUseProgress;
import net.selvotro.feather.AttackStrengthState;
import net.selvotro.feather.ModuleRegistry2;
import net.selvotro.feather.ValueHolder;
import net.minecraft.class_329;
import net.minecraft.class_746;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(class_329.class)
public abstract class InGameHudMixin4 {

    @Unique
    private float feather$gpr = 0;

    @Unique
    private static final ValueHolder<AttackStrengthState> feather$owh = ModuleRegistry2.lazy(AttackStrengthState.class);

    /**
     * Keeps the adjusted method_7261 value in feather$gpr before normalising it, so feather$uto
     * can later test it for full charge.
     */
    @WrapOperation(method = "method_1736", at = @At(value = "INVOKE", target = "Lnet/minecraft/class_746;method_7261(F)F"))
    private float feather$lay(class_746 instance, float v, Operation<Float> original) {
        this.feather$gpr = feather$owh.getValue().adjustProgress(original.call(instance, v));

        return ItemUseProgress.toNormalizedProgress(this.feather$gpr);
    }

    /**
     * Reads feather$gpr, then resets it to 0. A second call without a new method_1736 pass reports
     * the reset value. The argument is ignored.
     */
    private boolean feather$uto(boolean renderMaxAttackIndicator) {
        boolean shouldShow = ItemUseProgress.isFullyCharged(this.feather$gpr);
        this.feather$gpr = 0;
        return shouldShow;
    }

    /**
     * Same adjustment as in method_1736, but mapped with toRenderProgress and not stored.
     */
    @WrapOperation(method = "method_1759", at = @At(value = "INVOKE", target = "Lnet/minecraft/class_746;method_7261(F)F"))
    private float feather$rvz(class_746 instance, float v, Operation<Float> original) {
        float progress = feather$owh.getValue().adjustProgress(original.call(instance, v));
        return ItemUseProgress.toRenderProgress(progress);
    }
}
