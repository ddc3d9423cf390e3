/*
 * Divides the float returned by method_3196 by the zoom factor while the zoom module reports
 * enabled, and leaves it unchanged otherwise.
 */
package net.selvotro.feather.mixin.client;

import com.llamalad7.mixinextras.injector.ModifyReturnValue;

import net.selvotro.feather.ValueHolder;
import net.selvotro.feather.ModuleRegistry2;
import net.selvotro.feather.ZoomModule;
import net.minecraft.class_757;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(value = class_757.class, priority = 1001)
public abstract class GameRendererMixin2 {

    @Unique
    private final ValueHolder<ZoomModule> zoomModule = ModuleRegistry2.lazy(ZoomModule.class);

    @ModifyReturnValue(
            method = "method_3196",
            at = @At("RETURN")
    )
    private float applyZoom(float original) {
        if (!zoomModule.getValue().isEnabled3()) {
            return original;
        }

        // With an original of 70 and a currentZoom of 2, the result is 35. currentZoom is static,
        // so every instance shares the same factor.
        return original / ZoomModule.currentZoom;
    }

}
