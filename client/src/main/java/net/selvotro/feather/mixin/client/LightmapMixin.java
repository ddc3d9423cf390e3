package net.selvotro.feather.mixin.client;

import net.selvotro.feather.GuiceServices;
import net.selvotro.vendor.javax.inject.Provider;
import net.selvotro.feather.WeatherChangerModule;
import net.minecraft.class_758;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

/**
 * One WeatherChangerModule supplier is created per class through ElementRegistry and shared by every
 * instance.
 */
@Mixin(class_758.class)
public class LightmapMixin {
    @Unique
    private static final Provider<WeatherChangerModule> settingsProvider = GuiceServices.getProvider(WeatherChangerModule.class);
}
