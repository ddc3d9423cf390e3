/*
 * Singleton that maps the three AudioSessionController callbacks to outgoing messages. Enable
 * sends a hello through the MessagingStarter, disable publishes cosmetics, and reload sends a
 * settings sync. Each callback makes one call and keeps no state of its own.
 */
package net.selvotro.feather;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;

@Singleton
public class ClientLifecycleListener implements AudioSessionController {
    private final MessagingStarter keybinds;
    private final CosmeticsPublisher clientState;
    private final SettingsSyncSender configSaver;

    @Inject
    ClientLifecycleListener(
        MessagingStarter keybinds,
        CosmeticsPublisher clientState,
        SettingsSyncSender configSaver
    ) {
        this.keybinds = keybinds;
        this.clientState = clientState;
        this.configSaver = configSaver;
    }

    @Override
    public void enable() {
        keybinds.sendHello();
    }

    @Override
    public void disable() {
        clientState.publishCosmetics();
    }

    @Override
    public void reload() {
        configSaver.sendSettingsSync();
    }
}
