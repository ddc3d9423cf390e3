/*
 * Rescales the value returned by getFov: while the zoom module reports that it is zooming, the
 * result is divided by the shared static ZoomModule.currentZoom; otherwise it passes through
 * untouched.
 */
package net.selvotro.feather.mixin.client;

import com.llamalad7.mixinextras.injector.ModifyReturnValue;

import net.selvotro.feather.ZoomModule;
import net.selvotro.feather.ModuleRegistry2;
import net.selvotro.feather.ValueHolder;
import net.minecraft.class_757;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(value = class_757.class, priority = 1001)
public class FovMixin {

    @Unique
    private final ValueHolder<ZoomModule> fovHolder
        = ModuleRegistry2.lazy(ZoomModule.class);

    @ModifyReturnValue(method = "getFov", at = @At("RETURN"))
    private float adjustFov(float f) {
        if (!this.fovHolder.getValue().isZooming())
            return f;

        // For example, a returned 70 with currentZoom 4 yields 17.5, a narrower view.
        return f / ZoomModule.currentZoom;
    }
}
