/*
 * Applies a mod update from the frontend. Each non-null field of the packet is applied, settings
 * go through SettingsManager, and the module is always refreshed. Favorite changes are mirrored
 * into the stored module list config and saved.
 */
package net.selvotro.feather;

import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Provider;
import net.selvotro.vendor.javax.inject.Singleton;

import org.jetbrains.annotations.NotNull;

@Singleton
public class UpdateModSettingsHandler implements ActionHandler<UpdateModPacket, SuccessResponse, ErrorResponse> {
    @NotNull
    private final Provider<SettingsManager> settingsProvider;
    @NotNull
    private final ComponentRegistry2 moduleLookup;
    @NotNull
    private final ConfigStore configStore;

    @Inject
    UpdateModSettingsHandler(@NotNull Provider<SettingsManager> settingsProvider,
                             @NotNull ComponentRegistry2 moduleLookup,
                             @NotNull ConfigStore configStore) {
        this.settingsProvider = settingsProvider;
        this.moduleLookup = moduleLookup;
        this.configStore = configStore;
    }

    @Override
    public void handle(UpdateModPacket req, Consumer<SuccessResponse> callback, Consumer<ErrorResponse> callback1) {
        ModuleType type = req.getMod();
        Module<?> module = this.moduleLookup.get(type);

        ModuleConfig2 config = module.getConfig();

        // A null field means the value is left unchanged, so one packet can change any subset of
        // fields.
        if (req.getEnabled() != null) {
            // The enabled flag is written into the config only; this handler saves nothing for it.
            config.enabled = req.getEnabled();
        }

        if (req.getFavorite() != null) {
            // The config flag and the favorites list are set together so they agree, and
            // configStore.save then persists the list.
            config.favorite = req.getFavorite();

            ModuleListConfig listConfig = configStore.getModuleData().getListConfig();
            if (req.getFavorite()) {
                listConfig.getFavoriteMods().add(req.getMod());
            } else {
                listConfig.getFavoriteMods().remove(req.getMod());
            }
            configStore.save();
        }

        // Only the presence of renderMod is used: it triggers a save, and its value is not read
        // here.
        if (req.getRenderMod() != null) {
            this.configStore.save();
        }

        Map<String, List<ModOptionViewModel2>> settings = req.getSettings();
        if (settings != null) {
            settingsProvider.get().applySettings(module, settings);
        }

        // refreshModule runs even when the packet changed nothing.
        settingsProvider.get().refreshModule(module);

        callback.accept(new SuccessResponse("success"));
    }

    @Override
    public ActionType getType2() {
        return ActionType.UPDATE_MOD_SETTINGS;
    }
}
