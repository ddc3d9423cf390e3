/*
 * Adds to the targeted class a single static LazyInstance handle for SkyFeature, built by
 * LazyInstance.of when the class is initialised.
 */
package net.selvotro.feather.mixin.client;

import net.selvotro.feather.LazyInstance;
import net.selvotro.feather.SkyFeature;
import net.minecraft.class_758;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

@Mixin(class_758.class)
public class LightmapTextureManagerMixin {

    @Unique
    private static final LazyInstance<SkyFeature> lightSettingsProvider =
        LazyInstance.of(SkyFeature.class);

}
