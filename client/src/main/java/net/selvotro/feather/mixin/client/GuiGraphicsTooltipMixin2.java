/*
 * Exposes three points in tooltip rendering to TooltipRenderCallback listeners, but only while a
 * stack is cached in TooltipRenderCallback.CachedStack. BEFORE_BACKGROUND fires after the first
 * matrix push, AFTER_BACKGROUND after the background draw, and POST after the first matrix pop.
 * The first two pass the captured locals m, n, i and j in that order, and POST passes zeros. The
 * pop hook then clears the cache, so a stack serves one tooltip and must be cached again before
 * the next.
 */
package net.selvotro.feather.mixin.client;

import java.util.List;

import net.selvotro.feather.TooltipRenderCallback;
import net.selvotro.feather.GraphicsMatrixStack;
import net.minecraft.class_2960;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_5684;
import net.minecraft.class_8000;

import org.joml.Vector2ic;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.LocalCapture;

@Mixin(class_332.class)
public class GuiGraphicsTooltipMixin2 {

    /**
     * CAPTURE_FAILHARD makes loading fail if the target's locals at this point no longer match the
     * trailing parameters i, j, k, l, vec2i, m, n in type and order. Those parameters must track
     * the target method exactly.
     */
    @Inject(
            method = "method_51435",
            at = @At(
                    value = "INVOKE",
                    target = "Lorg/joml/Matrix3x2fStack;pushMatrix()Lorg/joml/Matrix3x2fStack;",
                    shift = At.Shift.AFTER,
                    ordinal = 0
            ),
            require = 1,
            allow = 1,
            locals = LocalCapture.CAPTURE_FAILHARD
    )
    protected void onTooltipPushPose(class_327 textRenderer, List<class_5684> components, int x, int y, class_8000 positioner, class_2960 background, CallbackInfo ci, int i, int j, int k, int l, Vector2ic vec2i, int m, int n) {
        // With no cached stack the hook does nothing, so tooltips that never set one get no events
        // from any of the three hooks.
        if(TooltipRenderCallback.CachedStack.getCachedStack() == null) {
            return;
        }

        // Runs right after the first pushMatrix and before the background is drawn.
        TooltipRenderCallback.BEFORE_BACKGROUND.invoker().render(
                GraphicsMatrixStack.of((class_332) (Object) this),
                TooltipRenderCallback.CachedStack.getCachedStack(),
                m,
                n,
                i,
                j
        );
    }

    /**
     * ordinal = 0 picks the first background draw call, and shift AFTER runs the hook once that
     * call returns.
     */
    @Inject(
            method = "method_51435",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/class_8002;method_47946(Lnet/minecraft/class_332;IIIILnet/minecraft/class_2960;)V",
                    shift = At.Shift.AFTER,
                    ordinal = 0),
            allow = 1,
            require = 1,
            locals = LocalCapture.CAPTURE_FAILHARD
    )
    protected void onTooltipDrawManaged(class_327 textRenderer, List<class_5684> components, int x, int y, class_8000 positioner, class_2960 background, CallbackInfo ci, int i, int j, int k, int l, Vector2ic vec2i, int m, int n) {
        if(TooltipRenderCallback.CachedStack.getCachedStack() == null) {
            return;
        }

        // Runs after the background is drawn, with the same m, n, i and j as the earlier hook.
        TooltipRenderCallback.AFTER_BACKGROUND.invoker().render(
                GraphicsMatrixStack.of((class_332) (Object) this),
                TooltipRenderCallback.CachedStack.getCachedStack(),
                m,
                n,
                i,
                j
        );
    }

    /**
     * Runs after the first popMatrix, so POST listeners draw outside the matrix that was pushed
     * for the tooltip.
     */
    @Inject(
            method = "method_51435",
            at = @At(
                    value = "INVOKE",
                    target = "Lorg/joml/Matrix3x2fStack;popMatrix()Lorg/joml/Matrix3x2fStack;",
                    shift = At.Shift.AFTER,
                    ordinal = 0
            ),
            require = 1,
            allow = 1,
            locals = LocalCapture.CAPTURE_FAILHARD
    )
    protected void onTooltipPopPose(class_327 textRenderer, List<class_5684> components, int x, int y, class_8000 positioner, class_2960 background, CallbackInfo ci) {
        if(TooltipRenderCallback.CachedStack.getCachedStack() == null) {
            return;
        }

        // POST is skipped for an empty component list, but the cache below is still cleared.
        if(!components.isEmpty()) {
            TooltipRenderCallback.POST.invoker().render(
                    GraphicsMatrixStack.of((class_332) (Object) this),
                    TooltipRenderCallback.CachedStack.getCachedStack(),
                    0,
                    0,
                    0,
                    0
            );
        }

        // Clearing here means a later tooltip without a freshly cached stack sees null, and all
        // three hooks stay silent for it.
        TooltipRenderCallback.CachedStack.setCachedStack(null);
    }
}
