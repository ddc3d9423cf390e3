/*
 * Lets a class_9799 switch growth rules. After feather$enableSmartness, the capacity that
 * method_60810 passes to method_60812 is replaced by GrowthBuffer.computeCapacity of field_52083,
 * the shortfall requiredCapacity - field_52083, and 2, capped at field_61053. Until then the
 * original capacity passes through.
 */
package net.selvotro.feather.mixin.client;

import com.llamalad7.mixinextras.sugar.Local;

import gg.telvavio.profiling.agent.api.profiling.ProfileDisable;

import net.selvotro.feather.GrowthBuffer;
import net.selvotro.feather.SmartnessToggle;
import net.minecraft.class_9799;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyArg;

@ProfileDisable
@Mixin(class_9799.class)
public abstract class SmartBufferMixin implements SmartnessToggle {
	@Shadow
	private long field_52083;
	@Shadow
	@Final
	private long field_61053;
	@Unique
	private boolean feather$smart;

	@ModifyArg(method = "method_60810", at = @At(value = "INVOKE", target = "Lnet/minecraft/class_9799;method_60812(J)V"))
	private long feather$smartCapacity(long newCapacity, @Local(argsOnly = true) long requiredCapacity) {
		// feather$smart starts false and nothing here resets it, so enabling is one-way per
		// instance.
		if (!feather$smart) {
			return newCapacity;
		}

		long smartCapacity = GrowthBuffer.computeCapacity(this.field_52083, requiredCapacity - this.field_52083, 2L);
		// The cap keeps the result at or below field_61053 whatever computeCapacity returns.
		return Math.min(smartCapacity, this.field_61053);
	}

	@Override
	public void feather$enableSmartness() {
		feather$smart = true;
	}
}
