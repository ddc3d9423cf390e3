/*
 * Fires PostInitializationListener.EVENT with the class_437 itself at the tail of both
 * method_25423(II)V and method_25410, so listeners run after either one completes; a screen that
 * goes through both is reported twice.
 */
package net.selvotro.feather.mixin.client;

import net.minecraft.class_437;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_437.class)
public class ScreenPostInitHook {

	@Inject(method = "method_25423(II)V", at = @At("TAIL"))
	protected void onInitTail(CallbackInfo ci) {
		net.selvotro.feather.PostInitializationListener.EVENT.invoker().postInitialization((class_437) (Object) this);
	}

	@Inject(method = "method_25410", at = @At("TAIL"))
	private void onPostInitTail(CallbackInfo ci) {
		net.selvotro.feather.PostInitializationListener.EVENT.invoker().postInitialization((class_437) (Object) this);
	}
}
