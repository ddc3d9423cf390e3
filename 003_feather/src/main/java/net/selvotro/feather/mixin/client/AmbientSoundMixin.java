package net.selvotro.feather.mixin.client;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.selvotro.feather.ModuleConfig;
import net.selvotro.feather.ComponentRegistry2;
import net.selvotro.feather.Provider2;
import net.minecraft.class_1937;
import net.minecraft.class_2423;
import net.minecraft.class_3414;
import net.minecraft.class_3419;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(class_2423.class)
public class AmbientSoundMixin {

    @Unique
    private static final Provider2<ModuleConfig> ambientSettingsHolder = ComponentRegistry2.lazyProvider(ModuleConfig.class);


    /**
     * This wraps every playLocalSound call in animateTick. When portalAmbientSound is off, the
     * call is dropped and nothing plays.
     */
    @WrapOperation(
            method = "animateTick",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/world/level/Level;playLocalSound(DDDLnet/minecraft/sounds/SoundEvent;Lnet/minecraft/sounds/SoundSource;FFZ)V")
    )
    public void filterPlayLocalSound(class_1937 instance, double x, double y, double z, class_3414 soundEvent, class_3419 soundSource, float volume, float pitch, boolean useDistance, Operation<Void> original) {
        if (ambientSettingsHolder.provide().getSettings().portalAmbientSound) {
            original.call(instance, x, y, z, soundEvent, soundSource, volume, pitch, useDistance);
        }

    }

}
