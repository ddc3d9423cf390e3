/*
 * Wraps renderBackground with HUD render callbacks for the BOTTOM element. The cancellable hook
 * fires before the background is drawn, and the plain hook fires after the method returns.
 * Listeners receive the pose from peekPose.
 */
package net.selvotro.feather.mixin.client;

import net.selvotro.feather.HudRenderHooks;
import net.selvotro.feather.RenderMatrices;
import net.minecraft.class_11224;
import net.minecraft.class_332;
import net.minecraft.class_9779;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_11224.class)
public class ScreenBackgroundMixin {

    @Inject(method = "renderBackground", at = @At("HEAD"))
    public void onRenderBackgroundHead(class_332 guiGraphics, class_9779 deltaTracker, CallbackInfo ci) {
        // Each callback runs between beginDraw and popPose, so every hook opens and closes its own
        // pose around the listeners.
        RenderMatrices.beginDraw(guiGraphics);
        HudRenderHooks.cancellableRenderHook.invoker().render(RenderMatrices.peekPose(), HudRenderHooks.HudElement.BOTTOM);
        RenderMatrices.popPose();
    }

    @Inject(method = "renderBackground", at = @At("RETURN"))
    public void onRenderBackgroundTail(class_332 guiGraphics, class_9779 deltaTracker, CallbackInfo ci) {
        RenderMatrices.beginDraw(guiGraphics);
        HudRenderHooks.renderHook.invoker().render(RenderMatrices.peekPose(), HudRenderHooks.HudElement.BOTTOM);
        RenderMatrices.popPose();
    }

}
