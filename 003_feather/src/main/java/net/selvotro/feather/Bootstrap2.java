/*
 * Starts the client by creating the active injector, getting Feather from it and starting it. Any
 * failure is reported under the tag "Bootstrap" and then rethrown. initialize builds its own
 * injector only to run a cosmetics reload.
 */
package net.selvotro.feather;

import net.selvotro.vendor.com.google.inject.Guice;
import net.selvotro.vendor.com.google.inject.Injector;

public class Bootstrap2 {

    public static void start() {
        try {
            // Initialize the injector and Feather
            GlobalInjector.InjectorHolder.createActiveInjector();
            Feather feather = GlobalInjector.getInstance(Feather.class);
            feather.start();
        } catch (Throwable throwable) {
            SentryReporter.logGuiceError(throwable, "Bootstrap");
            throw throwable;
        }
    }

    public static void initialize() {
        // This is a new injector with no modules, not the active one, so CosmeticsReloader is
        // built by Guice just-in-time binding.
        Injector inject = Guice.createInjector();
        inject.getInstance(CosmeticsReloader.class).reload();
    }

    @Deprecated
    public static Injector getInjector() {
        // Returns the injector that start() made active.
        return GlobalInjector.InjectorHolder.getActiveInjector();
    }
}
