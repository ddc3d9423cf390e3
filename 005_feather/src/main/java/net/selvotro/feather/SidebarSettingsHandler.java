/*
 * Handles UPDATE_SIDEBAR_SETTINGS messages: it looks up the module for the sidebar type in the
 * request, applies the request's settings to it through a SidebarSettingsStore, saves it, and then
 * reports success. It is an injected singleton.
 */
package net.selvotro.feather;

import java.util.function.Consumer;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Provider;
import net.selvotro.vendor.javax.inject.Singleton;

@Singleton
public class SidebarSettingsHandler implements MessageHandler<SidebarSettings, CallbackMessage2, CallbackMessage>  {

    /**
     * A Provider, so the store is fetched from it at each use rather than held from construction.
     */
    private final Provider<SidebarSettingsStore> sidebarWriter;
    private final ModuleRegistry2 sidebarMapper;

    @Inject
    SidebarSettingsHandler(Provider<SidebarSettingsStore> sidebarWriter,
                           ModuleRegistry2 sidebarMapper) {
        this.sidebarWriter = sidebarWriter;
        this.sidebarMapper = sidebarMapper;
    }

    @Override
    public void handle(SidebarSettings action,
                       Consumer<CallbackMessage2> success,
                       Consumer<CallbackMessage> error) {
        ModuleType type = action.getSidebarType();
        BaseModule baseModule = sidebarMapper.get(type);
        // Settings are applied before saving, and both calls go through store instances taken from
        // the provider.
        sidebarWriter.get().applySettings(baseModule, action.getSettings());
        sidebarWriter.get().save(baseModule);
        // Success is reported only after saving returns; the error callback is never called, so a
        // failure in lookup, apply or save propagates as an exception.
        success.accept(new CallbackMessage2("success"));
    }

    @Override
    public MessageType getMessageType() {
        return MessageType.UPDATE_SIDEBAR_SETTINGS;
    }
}
