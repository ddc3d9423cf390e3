/*
 * Starts the client at most once per success: ensureInitialized builds the injector through
 * GuiceServices, starts the WishMod instance, and only then sets the volatile flag so later calls
 * return at once. configureGuice installs two logging helpers and turns Guice stack traces off
 * through a system property.
 */
package net.selvotro.feather;

import net.selvotro.vendor.com.google.inject.Injector;

public class Bootstrapper {

    private static final String GUICE_STACK_TRACES_PROPERTY = "guice_include_stack_traces";

    private static volatile boolean initialized = false;

    public static void ensureInitialized() {
        if (initialized) return;

        try {
            GuiceServices.ServiceInjectors.initInjector();
            GuiceServices.getInstance(WishMod.class).start();

            initialized = true;
        } catch(Throwable t) {
            SentryReporter.logGuiceError(t, "Bootstrap");
            // Rethrown after reporting, so initialized stays false and the next call retries the
            // whole start.
            throw t;
        }
    }

    public static void configureGuice() {
        AsyncLoggingInstaller.install();
        LogUpdater.install();

        System.setProperty(GUICE_STACK_TRACES_PROPERTY, "OFF");
    }

    @Deprecated
    public static Injector getInjector() {
        return GuiceServices.ServiceInjectors.getInjector();
    }
}
