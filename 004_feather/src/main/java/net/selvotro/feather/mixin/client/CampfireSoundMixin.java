/*
 * Wraps the local sound call inside the campfire block's client-side animation tick so that
 * ambient campfire sounds play only while the campfireSounds flag of the ColorCodes config is set.
 * When the flag is clear the call is skipped and the rest of the tick runs unchanged.
 */
package net.selvotro.feather.mixin.client;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.selvotro.feather.ColorCodes;
import net.selvotro.vendor.javax.inject.Provider;
import net.selvotro.feather.GuiceServices;
import net.minecraft.class_1937;
import net.minecraft.class_2423;
import net.minecraft.class_3414;
import net.minecraft.class_3419;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(class_2423.class)
public class CampfireSoundMixin {
    @Unique
    private static final Provider<ColorCodes> featureConfig = GuiceServices.getProvider(ColorCodes.class);

    @WrapOperation(method = "animateTick", at = @At(value = "INVOKE", target = "Lnet/minecraft/world/level/Level;playLocalSound(DDDLnet/minecraft/sounds/SoundEvent;Lnet/minecraft/sounds/SoundSource;FFZ)V"))
    public void wrapPlayLocalSound(class_1937 level, double x, double y, double z, class_3414 soundEvent, class_3419 soundSource, float volume, float pitch, boolean distanceDelay, Operation<Void> original) {
        // The flag is read through the provider on every call, so a config change applies from the
        // next animation tick without reloading anything.
        if (featureConfig.get().getConfig().campfireSounds) original.call(level, x, y, z, soundEvent, soundSource, volume, pitch, distanceDelay);
    }
}
