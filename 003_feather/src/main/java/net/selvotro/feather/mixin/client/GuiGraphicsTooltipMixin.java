/*
 * Mixin on class_332 that records every constructed instance with RenderMatrices and takes over
 * tooltip background drawing so TooltipRenderCallback renderers can draw around it. The background
 * wrap draws the background itself and returns false, which skips the wrapped call. The before and
 * after renderers run only while stackHolder holds a stack. At the tail of renderTooltip, the post
 * renderer runs if there are tooltip components, and the held stack is then cleared.
 */
package net.selvotro.feather.mixin.client;

import com.llamalad7.mixinextras.injector.v2.WrapWithCondition;

import java.util.List;

import net.selvotro.feather.RenderMatrices;
import net.selvotro.feather.TooltipRenderCallback;
import net.minecraft.class_2960;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_5684;
import net.minecraft.class_8000;
import net.minecraft.class_8002;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Each class_332 built through this constructor is handed to RenderMatrices, so RenderMatrices can
 * reach it outside the mixin.
 */
@Mixin(class_332.class)
public class GuiGraphicsTooltipMixin {

    /**
     * Runs at RETURN so RenderMatrices only receives an instance that has finished construction.
     */
    @Inject(method = "<init>(Lnet/minecraft/client/Minecraft;Lorg/joml/Matrix3x2fStack;Lnet/minecraft/client/gui/render/state/GuiRenderState;)V", at = @At("RETURN"))
    private void onGuiGraphicsInit(CallbackInfo ci) {
        // The cast goes through Object because the mixin class is not a class_332 at compile time;
        // at runtime, this is the target instance.
        RenderMatrices.internal.setDrawContext((class_332) (Object) this);
    }

    // Draws the tooltip background itself, surrounded by the before/after background renderers
    // when a stack is set, and skips the original call.
    @WrapWithCondition(
            method = "renderTooltip",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/client/gui/screens/inventory/tooltip/TooltipRenderUtil;renderTooltipBackground(Lnet/minecraft/client/gui/GuiGraphics;IIIILnet/minecraft/resources/ResourceLocation;)V"
            )
    )
    protected boolean shouldRenderTooltipBackground(final class_332 guiGraphics, final int x, final int y, final int width, final int height, final class_2960 background) {
        if (TooltipRenderCallback.stackHolder.getStack() != null) {
            // The renderer gets the current pose from RenderMatrices and the same box the
            // background is about to be drawn in.
            TooltipRenderCallback.beforeBackground.getRenderer().render(RenderMatrices.peekPose(), TooltipRenderCallback.stackHolder.getStack(), x, y, width, height);
        }

        // The background is drawn here with the original arguments, so the renderers above and
        // below surround it.
        class_8002.method_47946(guiGraphics, x, y, width, height, background);

        if (TooltipRenderCallback.stackHolder.getStack() != null) {
            TooltipRenderCallback.afterBackground.getRenderer().render(RenderMatrices.peekPose(), TooltipRenderCallback.stackHolder.getStack(), x, y, width, height);
        }

        // Returning false skips the wrapped call, which would otherwise draw the background a
        // second time.
        return false;
    }

    @Inject(
            method = "renderTooltip",
            at = @At(value = "TAIL")
    )
    protected void onRenderTooltipTail(
            final class_327 font,
            final List<class_5684> tooltipComponents,
            final int mouseX,
            final int mouseY,
            final class_8000 positioner,
            final class_2960 background,
            final CallbackInfo ci
    ) {
        // With no held stack, neither the post renderer runs nor is anything cleared.
        if (TooltipRenderCallback.stackHolder.getStack() == null) {
            return;
        }

        if (!tooltipComponents.isEmpty()) {
            // The tail has no tooltip bounds, so the post renderer gets zeros for position and
            // size.
            TooltipRenderCallback.post.getRenderer().render(RenderMatrices.peekPose(), TooltipRenderCallback.stackHolder.getStack(), 0, 0, 0, 0);
        }

        // Clearing keeps a later tooltip from running these callbacks with this stack.
        TooltipRenderCallback.stackHolder.setStack(null);
    }
}
