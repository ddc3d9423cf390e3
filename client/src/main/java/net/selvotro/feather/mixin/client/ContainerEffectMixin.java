/*
 * Adds two members to class_485: one static, lazily obtained PotionEffectsModule holder shared by
 * every instance, and one class_1293 field held separately per instance.
 */
package net.selvotro.feather.mixin.client;

import net.selvotro.feather.PotionEffectsModule;
import net.selvotro.feather.LazyInstance;
import net.minecraft.class_1293;
import net.minecraft.class_485;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

@Mixin(class_485.class)
public abstract class ContainerEffectMixin {

    @Unique
    private static final LazyInstance<PotionEffectsModule> effectHolder = LazyInstance.of(PotionEffectsModule.class);

    /**
     * Starts as null until something assigns it.
     */
    @Unique
    private class_1293 activeEffect;
}
