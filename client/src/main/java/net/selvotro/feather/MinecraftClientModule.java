package net.selvotro.feather;

import net.selvotro.vendor.com.google.inject.Provides;
import net.minecraft.class_310;

/**
 * Guice module that provides the Minecraft client instance.
 */
public class MinecraftClientModule extends GuiceServices.InjectionListenerModule {

    /**
     * Each injection calls the static accessor; this module keeps no instance.
     */
    @Provides
    public class_310 provideClient() {
        return class_310.method_1551();
    }
}
