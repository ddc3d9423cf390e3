/*
 * Wraps the first method_52706 draw inside method_1736 so that CrosshairModule draws first,
 * through a ZLayerMatrixStack view of the pose. The original sprite draw and the CROSSHAIR_EVENT
 * listeners run only when renderIfVisible returns false. When DebugFlags reports OpenGL, blend
 * state is set before each stage.
 */
package net.selvotro.feather.mixin.client;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.mojang.blaze3d.pipeline.RenderPipeline;

import net.selvotro.feather.CrosshairModule;
import net.selvotro.feather.GlState;
import net.selvotro.feather.GraphicsMatrixStack;
import net.selvotro.feather.GuiceServices;
import net.selvotro.feather.DebugFlags;
import net.selvotro.feather.ZLayerMatrixStack;
import net.minecraft.class_2960;
import net.minecraft.class_329;
import net.minecraft.class_332;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.lwjgl.opengl.GL11;

@Mixin(class_329.class)
public abstract class GuiCrosshairMixin {
    @WrapOperation(
            method = "method_1736",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/class_332;method_52706(Lcom/mojang/blaze3d/pipeline/RenderPipeline;Lnet/minecraft/class_2960;IIII)V",
                    ordinal = 0
            )
    )
    public void wrapCrosshair(
            class_332 pose,
            RenderPipeline function,
            class_2960 resourceLocation,
            int posX,
            int posY,
            int width,
            int height,
            Operation<Void> original
    ) {
        if (DebugFlags.isOpenGl()) {
            GlState.enableBlend();
            // Standard alpha blending for the module's drawing; the separate ONE/ZERO alpha
            // factors write the source alpha unchanged.
            GlState.blendFuncSeparate(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA, GL11.GL_ONE, GL11.GL_ZERO);
        }

        ZLayerMatrixStack matrixStack = GraphicsMatrixStack.of(pose);
        // A true result skips both the original sprite draw and the listener event.
        var discard = GuiceServices.getInstance(CrosshairModule.class).renderIfVisible(matrixStack);

        if (!discard) {
            if (DebugFlags.isOpenGl()) {
                GlState.enableBlend();
                // With these factors, a white sprite gives 1 minus the destination color, which
                // inverts what is behind it; they replace the alpha blend that was set for the
                // module.
                GlState.blendFuncSeparate(GL11.GL_ONE_MINUS_DST_COLOR, GL11.GL_ONE_MINUS_SRC_COLOR, GL11.GL_ONE, GL11.GL_ZERO);
            }
            original.call(pose, function, resourceLocation, posX, posY, width, height);

            // Fired after the sprite with the same position and size, so listener drawing lands on
            // top of it.
            net.selvotro.feather.CrosshairListener.CROSSHAIR_EVENT.invoker().renderCrosshair(matrixStack, posX, posY, width, height);
        }

        if (DebugFlags.isOpenGl()) {
            // Blending is left enabled on every OpenGL exit path, whether or not the sprite was
            // drawn.
            GlState.enableBlend();
        }
    }
}
