/*
 * Opens the configuration screen. It first asks the current ConfigOpener to open, then posts a
 * ModEditAction on the EventBus carrying the chosen module type and the pop-up flag.
 */
package net.selvotro.feather;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;

@Singleton
class ConfigScreenOpener {

    private final EventBus eventBus;

    @Inject
    ConfigScreenOpener(EventBus eventBus) {
        this.eventBus = eventBus;
    }

    public void openDefaultScreen(boolean skipPopUp) {
        // Passes null as the module type, leaving the selection to whoever handles the
        // ModEditAction.
        this.openScreen(null, skipPopUp);
    }

    public void openScreen(ModuleType selectedConfig, boolean skipPopUp) {
        ConfigOpener configOpener = ConfigOpener.configOpeners.getValue();
        configOpener.openConfig();
        final ModEditAction modEditAction = new ModEditAction(selectedConfig, skipPopUp);
        eventBus.post(ModEditAction.class, modEditAction);
    }
}
