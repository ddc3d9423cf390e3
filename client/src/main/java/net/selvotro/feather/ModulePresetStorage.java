/*
 * Loads the builtin module presets from bundled JSON resources at construction and manages which
 * preset is selected for each preset type, stored through Configuration2. promptForMissingPresets
 * finds types whose selection is missing, a fallback or outdated and opens the selection screen.
 * selectPresets and applyLayers write the new selection, prune cached module settings that equal
 * the preset's values, and reload modules. getMergedSettings combines the settings of all selected
 * presets for one module. A screen request made while the native screen is active is parked until
 * takePendingScreen builds it.
 */
package net.selvotro.feather;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;
import net.minecraft.class_437;
import net.minecraft.class_442;

import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Presets live in memory only; the selection per preset type is read from and written to
 * Configuration2.
 */
@Singleton
public class ModulePresetStorage {
    private static final Logger LOGGER = LoggerFactory2.createAllLevelLogger("ModulePresetStorage");
    private static final String PRESET_PATH = "/assets/feather/presets/";
    private final Configuration2 config;
    private final ModuleManager moduleHandler;
    private final ModuleRegistry2 moduleHolder;

    private final MessageSender outgoingMessagingHandler;
    private final WishScreenRouter screenRouter;

    /**
     * Insertion-ordered, so iteration follows manifest order and findDefaultPreset picks the first
     * default listed for a type. A later file with the same id replaces the earlier entry in its
     * original position.
     */
    private final Map<String, ModulePreset> presetsById = new LinkedHashMap<>();
    /**
     * Every type seen among the loaded presets; it is filled only during construction.
     */
    private final Set<CosmeticSlot> presetTypes = EnumSet.noneOf(CosmeticSlot.class);

    /**
     * Set by openSelectionScreen when the request is parked, and cleared by takePendingScreen.
     */
    @Nullable
    private WishModulePresetScreen.Request pendingRequest;


    @Inject
    ModulePresetStorage(
            Configuration2 configuration,
            ModuleManager moduleHandler,
            ModuleRegistry2 moduleHolder,
            MessageSender outgoingMessagingHandler,
            WishScreenRouter screenRouter
    ) {

        this.screenRouter = screenRouter;

        this.config = configuration;
        this.moduleHandler = moduleHandler;
        this.moduleHolder = moduleHolder;
        this.outgoingMessagingHandler = outgoingMessagingHandler;

        // Presets load in the constructor, so presetTypes is complete before any selection method
        // runs.
        this.loadBuiltinPresets();
    }

    private void loadBuiltinPresets() {
        String[] manifest;
        // A missing or unreadable manifest leaves the storage with no presets and no types instead
        // of failing construction.
        try (ResourceInputSupplier res = Sources.fromResourcePath(PRESET_PATH + "manifest.json")) {
            manifest = res.read(String[].class);
        } catch (Exception e) {
            LOGGER.warn("Failed to read builtin module preset manifest", e);
            return;
        }
        for (String fileName : manifest) {
            // Each file loads on its own; a bad file is logged and skipped while the rest still
            // load.
            try (ResourceInputSupplier res = Sources.fromResourcePath(PRESET_PATH + fileName + ".json")) {
                ModulePreset preset = res.read(ModulePreset.class);
                presetsById.put(preset.info().getId(), preset);
                presetTypes.add(preset.info().getPresetType());
            } catch (Exception e) {
                LOGGER.warn("Failed to load builtin module preset {}", fileName, e);
            }
        }
    }

    @NotNull
    public Map<CosmeticSlot, Preset> getSelectedPresets() {
        return this.config.getSelected();
    }

    @Nullable
    public ModulePreset getPreset(String id) { return this.presetsById.get(id); }

    @Nullable
    public ModulePreset findDefaultPreset(CosmeticSlot type) {
        return this.presetsById.values().stream()
                .filter(p -> p.info().getPresetType() == type && p.info().isDefault())
                .findFirst()
                .orElse(null);
    }

    public Collection<ModulePreset> getPresets() { return this.presetsById.values(); }

    public Set<CosmeticSlot> getPresetTypes() { return this.presetTypes; }

    public void openSelectionScreen(Set<CosmeticSlot> types, boolean showLanding, boolean goHome) {
        // Iterates presetTypes rather than the argument, so requested types with no loaded preset
        // are dropped and the list follows enum order.
        List<CosmeticSlot> askedTypes = new ArrayList<>();
        for (CosmeticSlot type : this.presetTypes) {
            if (types.contains(type)) {
                askedTypes.add(type);
            }
        }

        WishModulePresetScreen.Request request = new WishModulePresetScreen.Request(askedTypes, showLanding, goHome);
        // Parks the request instead of routing when the native presets destination is active,
        // toasts exist and the current screen is not a class_442. A new call overwrites any
        // request already parked.
        if (this.screenRouter.isNativeActive(WishUiDestination.MODULE_PRESETS) && MinecraftHelper.getToasts() != null && !(MinecraftHelper.getCurrentScreen() instanceof class_442)) {
            this.pendingRequest = request;
            return;
        }

        // The lambda sends the same arguments to the frontend; when it runs is decided by route.
        this.screenRouter.route(WishUiDestination.MODULE_PRESETS, request, () ->
                this.outgoingMessagingHandler.sendToFrontend(new OpenModulePresetMenu(showLanding, askedTypes, goHome))
        );
    }

    @Nullable
    public class_437 takePendingScreen() {
        WishModulePresetScreen.Request request = this.pendingRequest;
        if (request == null) {
            return null;
        }

        // Cleared before the screen is created, so each request is consumed at most once.
        this.pendingRequest = null;
        return this.screenRouter.createScreen(WishUiDestination.MODULE_PRESETS, request);
    }

    // Returns a new map holding the default preset of every preset type that has one
    public Map<CosmeticSlot, Preset> getSelectedOrDefaults() {
        // The map starts empty, so the current selection is never read and only defaults are
        // returned.
        Map<CosmeticSlot, Preset> map = new LinkedHashMap<>();
        fillDefaults(map);
        return map;
    }

    /**
     * Takes the selection just read from the config file, which the storage reads back through
     * Configuration2 from then on; types without a selection get their default preset.
     */
    public void setSelectedPresets(Map<CosmeticSlot, Preset> selectedPresets) {
        // The caller's map is changed in place.
        fillDefaults(selectedPresets);
    }

    // Adds the default preset for each preset type that has no selection yet
    public void fillDefaults(Map<CosmeticSlot, Preset> selectedPresets) {
        for (CosmeticSlot type : this.getPresetTypes()) {
            Preset preset = selectedPresets.get(type);
            // An existing entry is kept as it is, even a fallback one.
            if (preset != null) {
                continue;
            }

            ModulePreset presetDefault = this.findDefaultPreset(type);
            if (presetDefault == null) {
                continue;
            }

            // Defaults are added with the fallback flag set, which promptForMissingPresets treats
            // as needing a prompt. For example, with types A and B, a map holding only A gains B's
            // default marked as fallback, or nothing for B if B has no default.
            selectedPresets.put(type, new Preset(presetDefault.info().getId(), type.getVersion(), true));
        }
    }


    public void promptForMissingPresets() {
        Map<CosmeticSlot, Preset> selected = getSelectedPresets();

        Set<CosmeticSlot> toAsk = EnumSet.noneOf(CosmeticSlot.class);
        for (CosmeticSlot type : this.presetTypes) {
            Preset selection = selected.get(type);
            // A type is asked about when it has no selection, only a fallback default, or a
            // version different from the type's current version.
            if (selection == null || selection.isFallback() || selection.getVersion() != type.getVersion()) {
                toAsk.add(type);
            }
        }

        if (!toAsk.isEmpty()) {
            // showLanding is true only when every preset type needs asking; goHome is always true
            // here.
            this.openSelectionScreen(toAsk, toAsk.size() == this.presetTypes.size(), true);
        }
    }

    @Nullable
    private Map<String, String> getCachedSettings(@NotNull ModuleType type) {
        // Without a sidebar snapshot this returns null, and applyLayers then skips pruning for
        // that module.
        ConfigSnapshot configCache = this.config.getSidebar();
        return configCache != null ? configCache.getSettings().get(type) : null;
    }

    @NotNull
    public Map<String, String> getMergedSettings(@NotNull ModuleType type) {
        // When several selected presets set the same key, the one iterated last wins, so the
        // result depends on the iteration order of the selection map. Selections whose id matches
        // no loaded preset add nothing.
        Map<String, String> merged = new HashMap<>();
        for (Preset selected : this.getSelectedPresets().values()) {
            ModulePreset preset = this.presetsById.get(selected.getId());
            if (preset == null) {
                continue;
            }

            Map<String, String> settings = preset.settings().get(type.getSlug());
            if (settings != null) {
                merged.putAll(settings);
            }
        }

        return merged;
    }

    public void applyLayers(List<ModulePreset> layers) {
        // Copied so the map returned by the config is left unchanged. Each layer replaces the
        // selection for its own type with a non-fallback entry at the type's current version, and
        // a later layer of the same type overrides an earlier one.
        Map<CosmeticSlot, Preset> selected = new LinkedHashMap<>(this.getSelectedPresets());
        for (ModulePreset preset : layers) {
            CosmeticSlot type = preset.info().getPresetType();
            selected.put(type, new Preset(preset.info().getId(), type.getVersion(), false));
        }
        // The selection is saved before pruning, so it is stored even when no settings change.
        this.config.setSelected(selected);


        for (ModulePreset preset : layers) {
            for (Map.Entry<String, Map<String, String>> entry : preset.settings().entrySet()) {
                ModuleType type = ModuleType.fromSlug(entry.getKey());
                // Slugs that resolve to no ModuleType, and types with no registered module, are
                // skipped.
                if (type == null || this.moduleHolder.get(type) == null) {
                    continue;
                }

                Map<String, String> existing = this.getCachedSettings(type);
                if (existing == null || existing.isEmpty()) {
                    continue;
                }

                Map<String, String> presetValues = entry.getValue();
                // Drops each cached value that equals the preset's value for the same key, keeping
                // only the values that differ. For example, cached {a=1, b=2} against preset {a=1}
                // prunes to {b=2}.
                Map<String, String> pruned = existing.entrySet().stream()
                        .filter(e -> !Objects.equals(e.getValue(), presetValues.get(e.getKey())))
                        .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue));

                // Writes back only when at least one entry was removed.
                if (pruned.size() != existing.size()) {
                    this.config.replaceModuleValues(type, pruned);
                }
            }
        }

        // Runs once after all layers are applied, even when nothing was pruned.
        this.moduleHandler.reload();
    }

    public void selectPresets(Set<CosmeticSlot> types) {
        Map<CosmeticSlot, Preset> current = getSelectedPresets();
        // A copy of the current selection; a requested type that already has a selection keeps its
        // id but is rewritten as non-fallback at the current version.
        Map<CosmeticSlot, Preset> selected = new HashMap<>(current);

        List<ModulePreset> defaults = new ArrayList<>();
        for (CosmeticSlot type : types) {
            Preset existing = current.get(type);
            if (existing != null) {
                selected.put(type, new Preset(existing.getId(), type.getVersion(), false));
                continue;
            }

            // A requested type without a selection gets its default preset through applyLayers or,
            // if it has no default, an entry with a null id.
            ModulePreset defaultPreset = this.findDefaultPreset(type);
            if (defaultPreset != null) {
                defaults.add(defaultPreset);
            } else {
                selected.put(type, new Preset(null, type.getVersion(), false));
            }
        }

        // Saved first; applyLayers then starts from getSelectedPresets when it adds the defaults.
        this.config.setSelected(selected);

        if (!defaults.isEmpty()) {
            // Skipped when no type needed a default, so modules are reloaded only when defaults
            // were applied.
            this.applyLayers(defaults);
        }
    }

}
