/*
 * Wraps the call to class_1937.method_8486 inside class_2423.method_9496 so it runs only while
 * CoreModule's portalSound setting is true. When the setting is true, every argument passes
 * through unchanged. When it is false, the call is dropped and nothing is played in its place.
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

/**
 * coreServiceHolder is lazy, so CoreModule is resolved on the first sound played here, not when
 * the class loads.
 */
@Mixin(class_2423.class)
public abstract class SoundPlayMixin {

    @Unique
    private static final ValueHolder<CoreModule> coreServiceHolder = ModuleRegistry2.lazy(CoreModule.class);

    @WrapOperation(
            method = "method_9496",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/class_1937;method_8486(DDDLnet/minecraft/class_3414;Lnet/minecraft/class_3419;FFZ)V"
            )
    )
    public void guardPlaySound(
        class_1937 instance,
        double x,
        double y,
        double z,
        class_3414 soundEvent,
        class_3419 soundSource,
        float volume,
        float pitch,
        boolean useDistance, Operation<Void> original) {

        // The setting is read on every call, so a change applies to the next sound without any
        // reload.
        if (coreServiceHolder.getValue().getConfig().portalSound) {
            original.call(instance, x, y, z, soundEvent, soundSource, volume, pitch, useDistance);
        }
    }
}
