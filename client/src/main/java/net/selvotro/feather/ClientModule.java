/*
 * Guice module whose unscoped provider returns class_310.method_1551() each time a class_310 is
 * injected.
 */
package net.selvotro.feather;

import net.selvotro.vendor.com.google.inject.AbstractModule;
import net.selvotro.vendor.com.google.inject.Provides;
import net.minecraft.class_310;

public class ClientModule extends AbstractModule {

    @Provides
    public class_310 provideMinecraftClient() {
        return class_310.method_1551();
    }
}
