/*
 * Applies a sidebar tab's settings to its module through SettingsManager, refreshes the module and
 * always replies success.
 */
package net.selvotro.feather;

import java.util.function.Consumer;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Provider;
import net.selvotro.vendor.javax.inject.Singleton;

@Singleton
public class UpdateSidebarSettingsHandler implements ActionHandler<SidebarSettingsPacket, SuccessResponse, ErrorResponse> {

    private final Provider<SettingsManager> settingsProvider;

    private final ComponentRegistry2 moduleLookup;

    @Inject
    UpdateSidebarSettingsHandler(Provider<SettingsManager> settingsProvider, ComponentRegistry2 moduleLookup) {
        this.settingsProvider = settingsProvider;
        this.moduleLookup = moduleLookup;
    }

    @Override
    public void handle(SidebarSettingsPacket req, Consumer<SuccessResponse> callback, Consumer<ErrorResponse> callback1) {

        ModuleType type = req.getSidebar();
        Module<?> module = moduleLookup.get(type);

        // The packet's settings are passed on as they are, with no null check here.
        settingsProvider.get().applySettings(module, req.getSettings());

        // The refresh follows the apply, so the module reflects the new values.
        settingsProvider.get().refreshModule(module);

        callback.accept(new SuccessResponse("success"));
    }

    @Override
    public ActionType getType2() {
        return ActionType.UPDATE_SIDEBAR_SETTINGS;
    }
}
