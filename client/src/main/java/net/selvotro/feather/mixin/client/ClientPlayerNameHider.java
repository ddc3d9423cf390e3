/*
 * Replaces the skin value that class_742.method_52814 returns with a default derived from the
 * player's method_5667 value when NickHider is active, its module resolves and is enabled, and the
 * config hides that player's skin; otherwise the original is returned.
 */
package net.selvotro.feather.mixin.client;

import com.llamalad7.mixinextras.injector.ModifyReturnValue;

import net.selvotro.feather.NickHider;
import net.selvotro.feather.ModuleRegistry2;
import net.selvotro.feather.ValueHolder;
import net.minecraft.class_1068;
import net.minecraft.class_1657;
import net.minecraft.class_310;
import net.minecraft.class_742;
import net.minecraft.class_8685;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(class_742.class)
public abstract class ClientPlayerNameHider {

	@Unique private static final ValueHolder<NickHider> nickHiderHolder = ModuleRegistry2.lazy(NickHider.class);

	@ModifyReturnValue(
		method = "method_52814",
		at = @At("RETURN")
	)
	private class_8685 overrideSkinTexture(class_8685 original) {
		if(!NickHider.isActive()) {
			return original;
		}

		NickHider nickHider = nickHiderHolder.getValue();

		if(nickHider == null || !nickHider.isEnabled3()) {
			return original;
		}

		NickHider.NickHiderSettings config = nickHider.getConfig();
		// Identity check against field_1724 of the class_310 instance, so only that exact player
		// object counts as local.
		boolean isLocalPlayer = (Object) this == class_310.method_1551().field_1724;

		// hideSkin governs the local player and hideOtherSkins everyone else.
		if(!config.hideSkin && isLocalPlayer) {
			return original;
		}

		if(!config.hideOtherSkins && !isLocalPlayer) {
			return original;
		}

		return class_1068.method_4648(((class_1657) (Object) this).method_5667());
	}

}
