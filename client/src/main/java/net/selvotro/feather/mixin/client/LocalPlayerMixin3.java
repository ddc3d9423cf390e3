/*
 * Lets ToggleSprintModule steer three calls inside class_746.method_6007, each wrapped with
 * WrapOperation. Each wrapper falls back to the original result when the module is absent. While
 * method_31549().field_7479 is true, the method_48300 result is replaced by allowsSprint. The
 * comp_3165 input check also reports true while sprint is toggled. The value of method_7252 is
 * replaced by a scaled boost while isFlyBoosting is true.
 */
package net.selvotro.feather.mixin.client;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.mojang.authlib.GameProfile;

import net.selvotro.feather.ModuleRegistry2;
import net.selvotro.feather.ToggleSprintModule;
import net.selvotro.feather.ValueHolder;
import net.minecraft.class_10185;
import net.minecraft.class_1656;
import net.minecraft.class_638;
import net.minecraft.class_742;
import net.minecraft.class_746;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;

/**
 * Priority 999 is one below Mixin's default of 1000, which sets this mixin's order relative to
 * default-priority mixins on class_746.
 */
@Mixin(value = class_746.class, priority = 999)
public abstract class LocalPlayerMixin3 extends class_742 {

    @Unique
    private static final ValueHolder<ToggleSprintModule> toggleSprintHolder = ModuleRegistry2.lazy(ToggleSprintModule.class);

    public LocalPlayerMixin3(
        class_638 clientLevel, GameProfile gameProfile
    ) {
        super(clientLevel, gameProfile);
    }

    @WrapOperation(
        method = "method_6007",
        at = @At(
            value = "INVOKE",
            target = "Lnet/minecraft/class_746;method_48300()Z"
        )
    )
    private boolean onCanStartSprinting(class_746 instance, Operation<Boolean> original) {
        // The original is called first, even when its result is then discarded, so method_48300
        // runs in every case.
        boolean canStartSprinting = original.call(instance);
        ToggleSprintModule toggleSprint = toggleSprintHolder.getValue();
        if (toggleSprint == null) {
            return canStartSprinting;
        }

        // When field_7479 is false, the original answer stands even though the module is present.
        if (method_31549().field_7479) {
            return toggleSprint.allowsSprint();
        }

        return canStartSprinting;
    }

    @WrapOperation(
        method = "method_6007",
        at = @At(value = "INVOKE", target = "Lnet/minecraft/class_10185;comp_3165()Z")
    )
    private boolean onSprintInput(class_10185 instance, Operation<Boolean> original) {
        // A true original result returns at once without looking up the module. The module can
        // therefore only add sprint input, never remove it.
        if (original.call(instance)) {
            return true;
        }

        ToggleSprintModule toggleSprint = toggleSprintHolder.getValue();
        return toggleSprint != null && toggleSprint.isSprintToggled();
    }

    @WrapOperation(
        method = "method_6007",
        at = @At(
            value = "INVOKE",
            target = "Lnet/minecraft/class_1656;method_7252()F"
        ),
        allow = 1
    )
    private float onFlySpeed(class_1656 abilities, Operation<Float> original) {
        ToggleSprintModule toggleSprint = toggleSprintHolder.getValue();
        if (toggleSprint == null) {
            return original.call(abilities);
        }

        // The boost is getFlyBoostAmount times 0.05, so an amount of 2 gives 0.1. While boosting,
        // the original method_7252 is not called.
        return toggleSprint.isFlyBoosting()
            ? toggleSprint.getFlyBoostAmount() * 0.05f
            : original.call(abilities);
    }

}
