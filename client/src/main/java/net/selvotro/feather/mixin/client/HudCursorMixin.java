/*
 * Overrides the class_5498 method_31034 check made inside class_329's method_1736, making it
 * report true while CrosshairModule is enabled and its removeCrosshairInPerspective option is off;
 * otherwise the wrapped call runs as usual.
 */
package net.selvotro.feather.mixin.client;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.selvotro.feather.CrosshairModule;
import net.selvotro.feather.ModuleRegistry2;
import net.selvotro.feather.ValueHolder;
import net.minecraft.class_329;
import net.minecraft.class_5498;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(class_329.class)
public abstract class HudCursorMixin {

    /**
     * Looked up lazily through ModuleRegistry2; skipCursorCheck calls getValue without a null
     * check, so the module must be registered before method_1736 runs.
     */
    @Unique
    private static final ValueHolder<CrosshairModule> crosshairHolder = ModuleRegistry2.lazy(CrosshairModule.class);

    @WrapOperation(
            method = "method_1736",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/class_5498;method_31034()Z")
    )
    public boolean skipCursorCheck(class_5498 instance, Operation<Boolean> original) {
        // Forced true only when the module is enabled and removeCrosshairInPerspective is off. Otherwise the
        // original result is used unchanged.
        if (crosshairHolder.getValue().isEnabled3() && !crosshairHolder.getValue().getConfig().removeCrosshairInPerspective) {
            return true;
        }

        return original.call(instance);
    }
}
