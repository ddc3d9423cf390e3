/*
 * Surrounds the method_52706 drawing call inside class_485.method_2477 with a push of false onto
 * DarkModeModule.lightStack and a matching pop, so false is on top of that stack for exactly the
 * duration of that one call.
 */
package net.selvotro.feather.mixin.client;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.mojang.blaze3d.pipeline.RenderPipeline;

import net.selvotro.feather.DarkModeModule;
import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_485;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(class_485.class)
public abstract class ScreenBlitMixin {
    @WrapOperation(
            method = "method_2477",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/class_332;method_52706(Lcom/mojang/blaze3d/pipeline/RenderPipeline;Lnet/minecraft/class_2960;IIII)V")
    )
    private void wrapGuiBlit(class_332 instance, RenderPipeline renderPipeline, class_2960 identifier, int i, int j, int k, int l, Operation<Void> original) {
        DarkModeModule.lightStack.push(false);
        try {
            original.call(instance, renderPipeline, identifier, i, j, k, l);
        } finally {
            DarkModeModule.lightStack.pop();
        }
    }
}
