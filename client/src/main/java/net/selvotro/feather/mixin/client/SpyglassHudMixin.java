/*
 * Replaces the result of the class_746.method_31550 check inside class_329.method_55798 according
 * to the ZoomModule spyglassTexture setting.
 */
package net.selvotro.feather.mixin.client;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.selvotro.feather.ModuleRegistry2;
import net.selvotro.feather.ValueHolder;
import net.selvotro.feather.ZoomModule;
import net.minecraft.class_329;
import net.minecraft.class_746;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(class_329.class)
public abstract class SpyglassHudMixin {

    @Unique
    private static final ValueHolder<ZoomModule> spyglassHolder = ModuleRegistry2.lazy(ZoomModule.class);

    /**
     * require = 0 lets loading continue if the target call is not found; the setting then simply
     * has no effect.
     */
    @WrapOperation(method = "method_55798", at = @At(value = "INVOKE", target = "Lnet/minecraft/class_746;method_31550()Z"), require = 0)
    private boolean wrapHudCheck(class_746 instance, Operation<Boolean> original) {
        ZoomModule zoom = spyglassHolder.getValue();
        // A missing or disabled module keeps the original result, as does NO_CHANGE below.
        if (zoom == null || !zoom.isEnabled3()) {
            return original.call(instance);
        }

        ZoomModule.ZoomSettings.SpyglassTexture spyglassTexture = zoom.getConfig().spyglassTexture;
        if (spyglassTexture == ZoomModule.ZoomSettings.SpyglassTexture.NO_CHANGE) {
            return original.call(instance);
        }
        // For SPYGLASS the check passes while zoom is held, during a smooth transition, or when
        // the original check is true; the original is only called if neither zoom condition holds.
        // Any other texture value makes the check false.
        return spyglassTexture == ZoomModule.ZoomSettings.SpyglassTexture.SPYGLASS
            && (zoom.isHoldingZoom()
            || zoom.isSmoothTransitioning()
            || original.call(instance));
    }
}
