/*
 * Wraps the first blitSprite call in the target's renderCrosshair method so the crosshair module
 * draws first and decides whether the vanilla sprite is drawn at all. The module comes from a lazy
 * static holder that every call shares. When the module's render call returns false, the vanilla
 * sprite is drawn with a different blend factor pair. The crosshair render listener is then given
 * the sprite's position and size.
 */
package net.selvotro.feather.mixin.client;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.mojang.blaze3d.pipeline.RenderPipeline;

import net.selvotro.feather.ModuleRegistry2;
import net.selvotro.feather.CrosshairModule;
import net.selvotro.feather.GraphicsMatrixStack;
import net.selvotro.feather.CrosshairRenderListener;
import net.selvotro.feather.GlState;
import net.selvotro.feather.ValueHolder;
import net.minecraft.class_2960;
import net.minecraft.class_329;
import net.minecraft.class_332;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(class_329.class)
public abstract class CrosshairRenderMixin {
    @WrapOperation(
            method = "renderCrosshair",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/client/gui/GuiGraphics;blitSprite(Lcom/mojang/blaze3d/pipeline/RenderPipeline;Lnet/minecraft/resources/ResourceLocation;IIII)V",
                    ordinal = 0
            )
    )
    public void renderCrosshairSprite(
            class_332 guiGraphics, RenderPipeline renderPipeline, class_2960 resourceLocation, int x, int y, int width, int height, Operation<Void> original
    ) {
        GlState.enableBlend();
        GlState.blendFuncSeparate(770, 771, 1, 0);

        // The first blend factor pair is the one in force while the module draws. A true result
        // skips both the vanilla sprite and the listener call below.
        boolean hide = crosshairSettings.getValue().renderIfVisible(GraphicsMatrixStack.of(guiGraphics));

        if (!hide) {
            GlState.enableBlend();
            // The factors are switched only for the vanilla sprite, after the module's own draw
            // has finished.
            GlState.blendFuncSeparate(775, 769, 1, 0);
            original.call(guiGraphics, renderPipeline, resourceLocation, x, y, width, height);
            CrosshairRenderListener.crosshairRenderEvent.getValue().renderCrosshair(x, y, width, height);
        }

        GlState.enableBlend();
    }

    @Unique
    private static final ValueHolder<CrosshairModule> crosshairSettings = ModuleRegistry2.lazy(CrosshairModule.class);
}
