/*
 * Wraps every blitSprite call in the render methods of four toast classes, since no ordinal is
 * given. The ToastControl module comes from a lazy static holder. The draw is skipped only when
 * isEnabled3 is true and renderBackground is off. In every other case the original call runs with
 * its arguments unchanged.
 */
package net.selvotro.feather.mixin.client;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.mojang.blaze3d.pipeline.RenderPipeline;

import net.selvotro.feather.ModuleRegistry2;
import net.selvotro.feather.ValueHolder;
import net.selvotro.feather.ToastControl;
import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_366;
import net.minecraft.class_367;
import net.minecraft.class_370;
import net.minecraft.class_372;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;

@Mixin({class_367.class, class_366.class, class_370.class, class_372.class})
public abstract class ToastBackgroundMixin {
    @WrapOperation(
            method = "render",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/client/gui/GuiGraphics;blitSprite(Lcom/mojang/blaze3d/pipeline/RenderPipeline;Lnet/minecraft/resources/ResourceLocation;IIII)V"
            )
    )
    public void skipHiddenToastSprite(
            class_332 instance, RenderPipeline p, class_2960 s, int x, int y, int w, int h,
            Operation<Void> original
    ) {
        ToastControl toastControl = toastSettings.getValue();
        // Both conditions are needed: with the module off, sprites still draw even when
        // renderBackground is false.
        if (toastControl.isEnabled3() && !toastControl.getConfig().renderBackground) return;

        original.call(instance, p, s, x, y, w, h);
    }

    @Unique
    private static final ValueHolder<ToastControl> toastSettings = ModuleRegistry2.lazy(ToastControl.class);
}
