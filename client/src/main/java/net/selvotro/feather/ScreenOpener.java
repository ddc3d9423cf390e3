/*
 * Opens the config screen. It first fires the OPEN_CONFIG event and then sends an OpenModsAction,
 * carrying an optional module and a state flag, to the frontend through the injected
 * MessageSender. openConfig is the variant with no module.
 */
package net.selvotro.feather;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;

@Singleton
class ScreenOpener {
    private final MessageSender sender;

    @Inject
    ScreenOpener(MessageSender sender) {
        this.sender = sender;
    }

    public void openConfig(boolean state) {
        this.openConfigWithScreen(null, state);
    }

    public void openConfigWithScreen(ModuleType module, boolean state) {
        // The event fires before the frontend message is sent, and both happen on every call.
        ClientHost.OPEN_CONFIG.invoker().openConfig();
        sender.sendToFrontend(new OpenModsAction(module, state));
    }
}
