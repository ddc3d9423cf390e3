/*
 * Clears the tracking state held by ParticleFeatureHook at the end of either of two methods of the
 * local player class, so tracked entries do not carry past those calls.
 */
package net.selvotro.feather.mixin.client;

import net.selvotro.feather.ParticleFeatureHook;
import net.minecraft.class_746;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_746.class)
public abstract class ClientPlayerEntityMixin {
    @Inject(method = {"method_7346", "method_3137"}, at = @At("TAIL"))
    private void onPlayerStateChange(CallbackInfo ci) {
        ParticleFeatureHook.clearTracking();
    }
}
