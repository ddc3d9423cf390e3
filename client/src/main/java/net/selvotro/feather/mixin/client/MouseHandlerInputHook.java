package net.selvotro.feather.mixin.client;

import net.selvotro.feather.CoreModule;
import net.selvotro.feather.GuiceServices;
import net.selvotro.feather.MouseHelper;
import net.minecraft.class_312;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_312.class)
public class MouseHandlerInputHook {

	/**
	 * The provider is looked up once when the class loads, but get() is still called on every
	 * event and may return null.
	 */
	@Unique private static final net.selvotro.vendor.javax.inject.Provider<CoreModule> coreProvider = GuiceServices.getProvider(CoreModule.class);


	/**
	 * Runs first in both method_1600 and method_1598, so focus is marked lost before any vanilla
	 * handling in either.
	 */
	@Inject(method = {"method_1600", "method_1598"}, at = @At("HEAD"))
	private void onMouseTick(CallbackInfo ci) {
		CoreModule core = coreProvider.get();
		// Do nothing while no CoreModule is available.
		if (core == null) return;
		core.markFocusLost();
	}

	/**
	 * Stores only the vertical offset, at the first method_18506 call; the horizontal offset is
	 * ignored. MouseHelper clears the value at the end of each tick.
	 */
	@Inject(method = "method_1598", at = @At(value = "INVOKE", target = "Lnet/minecraft/class_310;method_18506()Lnet/minecraft/class_4071;", ordinal = 0))
	public void captureScrollDelta(long windowPointer, double xOffset, double yOffset, CallbackInfo ci) {
		MouseHelper.wheelOffset = yOffset;
	}

}
