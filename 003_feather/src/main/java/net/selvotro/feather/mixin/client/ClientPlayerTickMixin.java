/*
 * Runs at the head of every class_745 tick and, while method_6048() is above 31, steps the shared
 * static AnimationsModule.vignetteAlpha counter once per tick.
 */
package net.selvotro.feather.mixin.client;

import net.selvotro.feather.AnimationsModule;
import net.minecraft.class_745;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = class_745.class)
public class ClientPlayerTickMixin {

    @Inject(method = "tick", at = @At(value = "HEAD"))
    public void onTick(CallbackInfo ci) {
        class_745 player = (class_745)(Object)this;

        if (player != null) {
            if (player.method_6048() > 31) {
                // Counts 0, 1, ..., 31 and then resets to 0, so the value repeats every 32 ticks.
                if (AnimationsModule.vignetteAlpha < 31.0F) {
                    AnimationsModule.vignetteAlpha += 1.0F;
                } else {
                    AnimationsModule.vignetteAlpha = 0.0F;
                }
            }
        }
    }
}
