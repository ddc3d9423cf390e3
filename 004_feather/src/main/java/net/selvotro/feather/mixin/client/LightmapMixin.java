package net.selvotro.feather.mixin.client;

import net.selvotro.feather.ElementRegistry;
import net.selvotro.feather.ElementSupplier;
import net.selvotro.feather.WeatherChanger;
import net.minecraft.class_758;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

/**
 * One WeatherChanger supplier is created per class through ElementRegistry and shared by every
 * instance.
 */
@Mixin(class_758.class)
public class LightmapMixin {
    @Unique
    private static final ElementSupplier<WeatherChanger> settingsProvider = ElementRegistry.lazyOf(WeatherChanger.class);
}
