/*
 * Guice module whose provider method supplies class_310 by calling class_310.method_1551()
 * whenever a class_310 is injected.
 */
package net.selvotro.feather;

import net.selvotro.vendor.com.google.inject.AbstractModule;
import net.selvotro.vendor.com.google.inject.Provides;
import net.minecraft.class_310;

public class FeatherModule extends AbstractModule {

    @Provides
    public class_310 provideClient() {
        return class_310.method_1551();
    }


}
