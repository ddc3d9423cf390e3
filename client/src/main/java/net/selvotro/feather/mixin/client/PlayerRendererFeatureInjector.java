/*
 * Adds a PlayerRenderLayer to every class_1007 once each of its constructors returns, and
 * overrides method_55831 to delegate to the superclass's method_55832.
 */
package net.selvotro.feather.mixin.client;

import net.minecraft.class_10017;
import net.minecraft.class_10042;
import net.minecraft.class_10055;
import net.minecraft.class_1007;
import net.minecraft.class_5617;
import net.minecraft.class_591;
import net.minecraft.class_742;
import net.minecraft.class_922;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_1007.class)
public abstract class PlayerRendererFeatureInjector extends class_922<class_742, class_10055, class_591> {

	/**
	 * Present only so the class can extend class_922; it passes its arguments straight to that
	 * constructor.
	 */
	public PlayerRendererFeatureInjector(class_5617.class_5618 context, class_591 model, float shadowRadius) {
		super(context, model, shadowRadius);
	}

	@Inject(method = "<init>*", at = @At("RETURN"))
	public void addRenderLayer(CallbackInfo info) {
		method_4046(new net.selvotro.feather.PlayerRenderLayer(this));
	}

	@Override
	protected float method_55831(class_10017 arg) {
		// Casts the argument to class_10042, so any other class_10017 throws ClassCastException.
		return super.method_55832((class_10042) arg);
	}
}
