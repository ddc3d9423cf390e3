/*
 * Wraps the Level.playLocalSound call inside class_2423's animateTick so the sound plays only
 * while CoreModule's portalSound setting is true. When the setting is false, the call is dropped
 * and nothing is played in its place. The module is looked up through a shared static holder.
 */
package net.selvotro.feather.mixin.client;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.selvotro.feather.CoreModule;
import net.selvotro.feather.ModuleRegistry2;
import net.selvotro.feather.ValueHolder;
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
    private static final ValueHolder<CoreModule> ambientSettingsHolder = ModuleRegistry2.lazy(CoreModule.class);


    @WrapOperation(
            method = "animateTick",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/world/level/Level;playLocalSound(DDDLnet/minecraft/sounds/SoundEvent;Lnet/minecraft/sounds/SoundSource;FFZ)V")
    )
    public void filterPlayLocalSound(class_1937 instance, double x, double y, double z, class_3414 soundEvent, class_3419 soundSource, float volume, float pitch, boolean useDistance, Operation<Void> original) {
        // The setting is read on every call, so changing portalSound affects the next sound
        // without any reload. When it is false, original.call never runs and the arguments never
        // reach the game.
        if (ambientSettingsHolder.getValue().getConfig().portalSound) {
            original.call(instance, x, y, z, soundEvent, soundSource, volume, pitch, useDistance);
        }

    }

}
