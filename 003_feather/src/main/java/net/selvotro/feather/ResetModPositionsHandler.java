/*
 * Handles a RESET_MOD_POSITIONS packet by looking up each listed mod in the component registry and
 * resetting the stored position of those that are HudModule2 instances. It then reports success
 * through the callback; the error callback is not used.
 */
package net.selvotro.feather;

import java.util.function.Consumer;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Provider;
import net.selvotro.vendor.javax.inject.Singleton;

@Singleton
public class ResetModPositionsHandler implements ActionHandler<ModPositionsPacket, CallbackMessage2, CallbackMessage> {
    private final Provider<SettingsManager> settingsProvider;
    private final ComponentRegistry2 componentRegistry;
    private final ServiceActions serviceActions;

    @Inject
    ResetModPositionsHandler(final Provider<SettingsManager> settingsProvider,
            final ComponentRegistry2 componentRegistry, final ServiceActions serviceActions) {
        this.settingsProvider = settingsProvider;
        this.componentRegistry = componentRegistry;
        this.serviceActions = serviceActions;
    }

    @Override
    public void handle(final ModPositionsPacket message, final Consumer<CallbackMessage2> callback,
            final Consumer<CallbackMessage> errCallback) {
        for (final var mod : message.getMods()) {
            final var module = componentRegistry.get(mod);

            // Skips entries that are not HUD modules; instanceof is also false when the lookup
            // yields null.
            if (!(module instanceof HudModule2)) {
                continue;
            }

            // Fetches the SettingsManager through the provider on every iteration instead of
            // holding one from construction.
            settingsProvider.get().resetPosition((HudModule2) module);
        }

        // Success is reported even when no listed mod was a HUD module.
        callback.accept(new CallbackMessage2("success"));
    }

    @Override
    public PacketType getType2() {
        return PacketType.RESET_MOD_POSITIONS;
    }
}
