/*
 * Raises the BOTTOM HUD section around renderBackground of class_11224: cancellable renderers at
 * the head and plain renderers on every return. Both passes draw with the pose stack from
 * ErrorGuard.
 */
package net.selvotro.feather.mixin.client;

import net.selvotro.feather.ErrorGuard;
import net.selvotro.feather.HudRenderEvents;
import net.minecraft.class_11224;
import net.minecraft.class_332;
import net.minecraft.class_9779;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_11224.class)
public class ScreenBackgroundMixin2 {

    /**
     * This hook is not declared cancellable, so the vanilla background is drawn whatever the
     * cancellable renderers return.
     */
    @Inject(method = "renderBackground", at = @At("HEAD"))
    public void onRenderBackgroundHead(class_332 guiGraphics, class_9779 deltaTracker, CallbackInfo ci) {
        // Cancellable BOTTOM renderers run before the background and plain ones after it. Both use
        // ErrorGuard.peekPoseStack() rather than guiGraphics. RETURN also covers early returns.
        HudRenderEvents.cancellableRenderers.invoker().render(ErrorGuard.peekPoseStack(), HudRenderEvents.HudSection.BOTTOM);
    }

    @Inject(method = "renderBackground", at = @At("RETURN"))
    public void onRenderBackgroundTail(class_332 guiGraphics, class_9779 deltaTracker, CallbackInfo ci) {
        HudRenderEvents.renderers.invoker().render(ErrorGuard.peekPoseStack(), HudRenderEvents.HudSection.BOTTOM);
    }

}
