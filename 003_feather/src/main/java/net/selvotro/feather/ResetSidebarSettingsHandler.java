/*
 * Resets one sidebar tab's settings through SettingsManager and replies with the module's config
 * as it stands after the reset.
 */
package net.selvotro.feather;

import java.util.function.Consumer;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Provider;
import net.selvotro.vendor.javax.inject.Singleton;

@Singleton
public class ResetSidebarSettingsHandler
        implements MessageHandler<ResetSidebarPacket, ResetSidebarPacket.CallbackPacket, CallbackMessage> {

    private final Provider<SettingsManager> settingsProvider;
    private final ModuleRegistry2 moduleLookup;

    @Inject
    ResetSidebarSettingsHandler(Provider<SettingsManager> settingsProvider, ModuleRegistry2 moduleLookup) {
        this.settingsProvider = settingsProvider;
        this.moduleLookup = moduleLookup;
    }

    @Override
    public void handle(ResetSidebarPacket req, Consumer<ResetSidebarPacket.CallbackPacket> callback,
                       Consumer<CallbackMessage> callback1) {

        ModuleType type = req.getSidebar();
        ModBase<?> module = this.moduleLookup.get(type);

        // A module whose translation key is empty is skipped with a plain return, so neither
        // callback is called.
        if (module.getFeatherHandler()
                .secondaryType()
                .translation()
                .key()
                .isEmpty()) {
            return;
        }

        // SettingsManager comes from a Provider and is fetched on each call rather than at
        // construction.
        this.settingsProvider.get().resetSidebar(module);

        // The config is read only after resetSidebar, so the reply carries whatever config the
        // module holds after the reset.
        ModuleConfig config = module.getConfig();
        callback.accept(
                new ResetSidebarPacket.CallbackPacket(config)
        );
    }

    @Override
    public MessageType getMessageType() {
        return MessageType.RESET_SIDEBAR_SETTINGS;
    }
}
