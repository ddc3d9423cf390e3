/*
 * Wraps the method_52706 draw call inside method_1986 for four class types at once, letting
 * ToastControlModule hide that one draw. The rest of method_1986 runs as usual.
 */
package net.selvotro.feather.mixin.client;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.mojang.blaze3d.pipeline.RenderPipeline;

import net.selvotro.feather.ModuleRegistry2;
import net.selvotro.feather.ValueHolder;
import net.selvotro.feather.ToastControlModule;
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
public abstract class ToastRenderMixin {

    @Unique
    private static final ValueHolder<ToastControlModule> toastControlHolder =
            ModuleRegistry2.lazy(ToastControlModule.class);

    @WrapOperation(
            method = "method_1986",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/class_332;method_52706(Lcom/mojang/blaze3d/pipeline/RenderPipeline;Lnet/minecraft/class_2960;IIII)V"
            )
    )
    public void skipToastBackground(
            class_332 instance,
            RenderPipeline renderPipeline,
            class_2960 resourceLocation,
            int x,
            int y,
            int width,
            int height,
            Operation<Void> original
    ) {
        // The draw is skipped only when the module exists, is enabled and has renderBackground set
        // to false. A null or disabled module draws as before.
        ToastControlModule toastControl = toastControlHolder.getValue();
        if (toastControl != null && toastControl.isEnabled() && !toastControl.getConfig().renderBackground) {
            return;
        }

        // Every argument is forwarded unchanged, so pipeline, texture, position and size match the
        // default draw.
        original.call(instance, renderPipeline, resourceLocation, x, y, width, height);
    }
}
