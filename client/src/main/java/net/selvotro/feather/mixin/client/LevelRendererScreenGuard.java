/*
 * Ends class_766.method_3317 right after its class_751.method_3156 call while the current screen
 * is a WebUiScreen whose isMainMenu returns true; the rest of the method is skipped.
 */
package net.selvotro.feather.mixin.client;

import net.minecraft.class_310;
import net.minecraft.class_766;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_766.class)
public abstract class LevelRendererScreenGuard {

	@Shadow @Final private class_310 field_4139;

	@Inject(
		method = "method_3317",
		at = @At(
			value = "INVOKE",
			target = "Lnet/minecraft/class_751;method_3156(Lnet/minecraft/class_310;FF)V",
			shift = At.Shift.AFTER
		),
		cancellable = true
	)
	private void cancelOnMainMenu(CallbackInfo ci) {
		// The screen is field_1755 of the class_310 in field_4139; any other screen, or null, lets
		// the method continue.
		if (field_4139.field_1755 instanceof net.selvotro.feather.WebUiScreen && ((net.selvotro.feather.WebUiScreen) field_4139.field_1755).isMainMenu()) {
			ci.cancel();
		}
	}

}
