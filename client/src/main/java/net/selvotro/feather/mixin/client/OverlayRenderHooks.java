/*
 * Brackets class_11224.method_70865 with two HUD events, both tagged BOTTOM and both given the
 * same class_332 wrapped by GraphicsMatrixStack.of: cancellableRenderEvent fires before the method
 * body and renderEvent after it returns.
 */
package net.selvotro.feather.mixin.client;

import com.llamalad7.mixinextras.sugar.Local;

import net.selvotro.feather.GraphicsMatrixStack;
import net.minecraft.class_11224;
import net.minecraft.class_332;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_11224.class)
public abstract class OverlayRenderHooks {

	@Inject(method = "method_70865", at = @At("HEAD"))
	public void renderHudHead(CallbackInfo ci, @Local(argsOnly = true) class_332 guiGraphics) {
		net.selvotro.feather.HudRenderEvents.cancellableRenderEvent.invoker().render(GraphicsMatrixStack.of(guiGraphics), net.selvotro.feather.HudRenderEvents.HudElement.BOTTOM);
	}

	@Inject(method = "method_70865", at = @At("RETURN"))
	public void renderHudTail(CallbackInfo ci, @Local(argsOnly = true) class_332 guiGraphics) {
		// At RETURN this runs on each normal return, but not when the method exits by throwing.
		net.selvotro.feather.HudRenderEvents.renderEvent.invoker().render(GraphicsMatrixStack.of(guiGraphics), net.selvotro.feather.HudRenderEvents.HudElement.BOTTOM);
	}

}
