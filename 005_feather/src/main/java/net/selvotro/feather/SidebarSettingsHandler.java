package net.selvotro.feather;

import java.util.function.Consumer;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Provider;
import net.selvotro.vendor.javax.inject.Singleton;

/**
 * Applies an update action's settings to the module of the given type, saves that module, then
 * reports success.
 */
@Singleton
public class SidebarSettingsHandler implements EventHandler<UpdateSidebarSettingsAction, ActionSuccess, ActionFailure>  {

    private final Provider<SidebarSettingsStore> sidebarWriter;
    private final Services sidebarMapper;

    @Inject
    SidebarSettingsHandler(Provider<SidebarSettingsStore> sidebarWriter,
                           Services sidebarMapper) {
        this.sidebarWriter = sidebarWriter;
        this.sidebarMapper = sidebarMapper;
    }

    @Override
    public void handle(UpdateSidebarSettingsAction action,
                       Consumer<ActionSuccess> success,
                       Consumer<ActionFailure> error) {
        ModuleType type = action.getModuleType();
        BaseModule baseModule = sidebarMapper.getModule(type);
        // The store provider is resolved again for each step. Settings are applied before saving,
        // so the save includes them. The error consumer is never called, so any exception
        // propagates to the caller.
        sidebarWriter.get().applySettings(baseModule, action.getSettings());
        sidebarWriter.get().save(baseModule);
        success.accept(new ActionSuccess("success"));
    }

    @Override
    public ActionType getType() {
        return ActionType.UPDATE_SIDEBAR_SETTINGS;
    }
}
