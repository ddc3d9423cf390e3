/*
 * Wraps the first method_62100 model call inside class_11683.method_73000 so that, with the
 * animations module enabled and customDamageColor set, a hurt overlay becomes a custom tint: the
 * tint color goes through applyDamageColor and the overlay is swapped for class_4608.field_21444.
 */
package net.selvotro.feather.mixin.client;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.selvotro.feather.AnimationsModule;
import net.selvotro.feather.ModuleRegistry2;
import net.selvotro.feather.ValueHolder;
import net.minecraft.class_11683;
import net.minecraft.class_3879;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4608;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(class_11683.class)
public class ModelTintWrapper {

	@Unique private static final ValueHolder<AnimationsModule> animationsHolder = ModuleRegistry2.lazy(AnimationsModule.class);

	@WrapOperation(
		method = "method_73000",
		at = @At(
			ordinal = 0,
			value = "INVOKE",
			target = "Lnet/minecraft/class_3879;method_62100(Lnet/minecraft/class_4587;Lnet/minecraft/class_4588;III)V"
		)
	)
	private void wrapTint(
		class_3879<?> model, class_4587 poseStack, class_4588 vertexConsumer,
		int lightCoords, int overlayCoords, int tintColor,
		Operation<Void> original
	) {
		AnimationsModule animations = animationsHolder.getValue();
		if (animations.isEnabled3() && animations.getConfig().customDamageColor && isHurtOverlay(overlayCoords)) {
			tintColor = animations.applyDamageColor(tintColor, true);
			// The overlay is replaced only in this branch; otherwise every argument reaches the
			// original call unchanged.
			overlayCoords = class_4608.field_21444;
		}

		original.call(model, poseStack, vertexConsumer, lightCoords, overlayCoords, tintColor);
	}

	@Unique
	private static boolean isHurtOverlay(int overlayCoords) {
		// Compares the top 16 bits of the packed overlay value, taken with an unsigned shift, with
		// method_23212(true); the low 16 bits play no part.
		return overlayCoords >>> 16 == class_4608.method_23212(true);
	}

}
