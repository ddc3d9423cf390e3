package net.selvotro.feather.mixin.client;

import net.selvotro.feather.GraphicsModule;
import net.selvotro.feather.ModuleRegistry2;
import net.selvotro.feather.ValueHolder;
import net.minecraft.class_315;
import net.minecraft.class_7172;
import net.minecraft.class_757;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Mixin(class_757.class)
public abstract class GameRendererOptionOverride {

	@Unique private static final ValueHolder<GraphicsModule> graphicsHolder = ModuleRegistry2.lazy(GraphicsModule.class);
	/**
	 * Built once and shared; its value is always false, whatever the player has set.
	 */
	@Unique private static final class_7172<Boolean> falseOption = class_7172.method_42402("false", false);

	// Hands the renderer a constant false option while the module setting is on
	@Redirect(
		method = "method_3188",
		at = @At(
			value = "INVOKE",
			target = "Lnet/minecraft/class_315;method_42448()Lnet/minecraft/class_7172;"
		)
	)
	private class_7172<Boolean> redirectOption(class_315 instance) {
		// Read on every call, so toggling minViewBobbing takes effect at once without changing the
		// player's stored option.
		if (graphicsHolder.getValue().getConfig().minViewBobbing) {
			return falseOption;
		}

		// Otherwise the instance's own option is returned untouched.
		return instance.method_42448();
	}

}
