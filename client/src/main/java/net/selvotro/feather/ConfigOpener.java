/*
 * Lets several openers register; the combined hook calls openConfig on each registered opener in
 * array order.
 */
package net.selvotro.feather;

public interface ConfigOpener {

    EventHook<ConfigOpener> configOpeners = Providers.createProvider(ConfigOpener.class, (openers) -> {
        return () -> {
            ConfigOpener[] listeners = openers;
            for (ConfigOpener entrypoint : listeners) {
                entrypoint.openConfig();
            }
        };
    });

    void openConfig();
}
