package net.selvotro.feather.mixin.client;

import java.util.List;

import net.selvotro.feather.ErrorGuard;
import net.selvotro.feather.TooltipRenderCallback;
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

/**
 * Rendering scheme
 *
 * <pre>{@code
 * PushPose
 * *
 * *
 * PushPose
 * renderTooltipBackground ->> *
 * PopPose
 * drawManaged
 * PushPoseStack ------------------------------------------------------------|
 * BlendEnable                                                               |
 * Tesselate -> RenderTooltipBackground -> Finishing tesselating             |
 * BlendDisable                                                              |
 * PopPoseStack ------------------------------------------------------------|
 * drawManaged (end) <<
 * renderText
 * renderText
 * PopPose
 * }</pre>
 */
@Mixin(class_332.class)
public class TooltipRenderMixin {

    /**
     * Fires right after the first pushPose, before the background is drawn. CAPTURE_FAILHARD turns
     * any mismatch in the captured locals into a hard failure. The trailing parameters must follow
     * the target's local table in order and type, and their names do not matter.
     */
    @Inject(
            method = "renderTooltipInternal",
            at = @At(
                    value = "INVOKE",
                    target = "Lcom/mojang/blaze3d/vertex/PoseStack;pushPose()V",
                    shift = At.Shift.AFTER,
                    ordinal = 0
            ),
            require = 1, // This is required, since we need to have the pushPose!
            allow = 1, // Only one injection is allowed, as we should only want to render the background once.
            locals = LocalCapture.CAPTURE_FAILHARD // fast fail for local capturing
    )
    protected void onTooltipPushPose(class_327 font,
                                     List<class_5684> components,
                                     int mouseX,
                                     int mouseY,
                                     class_8000 positioner,
                                     class_2960 backgroundResourceLocation,
                                     CallbackInfo ci,
                                     Object accessor,
                                     int i,
                                     int j,
                                     int l, int k,
                                     Vector2ic vector2ic,
                                     int m,
                                     int n) {
        // No current stack means this tooltip has no tracked item, so no callback fires.
        if (TooltipRenderCallback.TooltipStackHolder.getCurrentStack() == null) {
            return;
        }

        // Passes the captured locals in the order m, n, i, j. afterBackground uses the same order.
        TooltipRenderCallback.beforeBackground.invoker().render(
                ErrorGuard.peekPoseStack(),
                TooltipRenderCallback.TooltipStackHolder.getCurrentStack(),
                m, n, i, j
        );
    }

    /**
     * Fires after the first drawManaged call, so the background is already drawn. k and l are
     * named in the opposite order from the first hook, but only their position binds.
     */
    @Inject(
            method = "renderTooltipInternal",
            at = @At(
                    target = "Lnet/minecraft/client/gui/GuiGraphics;drawManaged(Ljava/lang/Runnable;)V",
                    value = "INVOKE",
                    shift = At.Shift.AFTER,
                    ordinal = 0
            ),
            require = 1, // this is required, since we need to render later on (contents of tooltip)
            allow = 1, // only one injection is allowed, as we should manage when rendering (tooltip) anything
            locals = LocalCapture.CAPTURE_FAILHARD // fast fail for local capturing
    )
    protected void onTooltipDrawManaged(class_327 font,
                                        List<class_5684> components,
                                        int mouseX, int mouseY,
                                        class_8000 positioner,
                                        class_2960 backgroundResourceLocation,
                                        CallbackInfo ci,
                                        Object component,
                                        int i, int j,
                                        int k, int l,
                                        Vector2ic vector2ic,
                                        int m, int n) {
        if (TooltipRenderCallback.TooltipStackHolder.getCurrentStack() == null) {
            return;
        }

        TooltipRenderCallback.afterBackground.invoker().render(
                ErrorGuard.peekPoseStack(),
                TooltipRenderCallback.TooltipStackHolder.getCurrentStack(),
                m, n, i, j
        );
    }

    /**
     * Fires after the first popPose and captures no locals, only the method arguments.
     */
    @Inject(
            method = "renderTooltipInternal",
            at = @At(
                    target = "Lcom/mojang/blaze3d/vertex/PoseStack;popPose()V",
                    value = "INVOKE",
                    shift = At.Shift.AFTER,
                    ordinal = 0
            ),
            require = 1, // this is required, since we need to render later on (contents of tooltip)
            allow = 1, // only one injection is allowed, as we should manage when rendering (tooltip) anything
            locals = LocalCapture.CAPTURE_FAILHARD // fast fail for local capturing
    )
    protected void onTooltipPopPose(class_327 font,
                                    List<class_5684> components,
                                    int mouseX,
                                    int mouseY,
                                    class_8000 positioner,
                                    class_2960 backgroundResourceLocation,
                                    CallbackInfo ci) {
        if (TooltipRenderCallback.TooltipStackHolder.getCurrentStack() == null) {
            return;
        }

        // postRender fires only for a tooltip with components, and always with zeroed coordinates.
        if (!components.isEmpty()) {
            TooltipRenderCallback.postRender.invoker().render(
                    ErrorGuard.peekPoseStack(),
                    TooltipRenderCallback.TooltipStackHolder.getCurrentStack(), 0, 0, 0, 0
            );
        }

        // The stack is cleared at the end of every tracked tooltip, so a later tooltip that has no
        // stack set cannot reuse this one.
        TooltipRenderCallback.TooltipStackHolder.setCurrentStack(null);
    }
}
