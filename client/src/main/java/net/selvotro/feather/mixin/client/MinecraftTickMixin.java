/*
 * After method_57017 of class_310 completes, looks up ResizeCounter through GuiceServices and
 * calls its onResize.
 */
package net.selvotro.feather.mixin.client;

import net.selvotro.feather.GuiceServices;
import net.selvotro.feather.ResizeCounter;
import net.minecraft.class_310;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_310.class)
public abstract class MinecraftTickMixin {

    @Inject(method = "method_57017", at = @At("TAIL"))
    private void feather$onResize(CallbackInfo ci) {
        ResizeCounter generation = GuiceServices.getProvider(ResizeCounter.class).get();
        // The provider can yield null, in which case the resize is not counted.
        if (generation == null) {
            return;
        }

        generation.onResize();
    }
}
