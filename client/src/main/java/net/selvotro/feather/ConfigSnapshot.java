/*
 * Bundles one configuration state: per-module string settings, per-module JSON extras, the
 * selected cosmetic presets, and entries for unknown mods, sidebar mods and presets kept as raw
 * data. The constructors store the given maps directly and the getters return those same maps, so
 * changes made through a getter affect the snapshot.
 */
package net.selvotro.feather;

import com.google.gson.JsonElement;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class ConfigSnapshot {

    private final Map<ModuleType, Map<String, String>> settings;
    private final Map<ModuleType, Map<String, JsonElement>> extra;
    private final Map<CosmeticSlot, Preset> selectedPresets;

    private final Map<String, JsonElement> unknownMods;
    private final Map<String, JsonElement> unknownSidebarMods;

    private final Map<String, Preset> unknownPresets;

    /**
     * Used when there are no unknown entries: each of the three unknown maps starts as its own
     * empty, mutable HashMap.
     */
    public ConfigSnapshot(Map<ModuleType, Map<String, String>> settings, Map<ModuleType, Map<String, JsonElement>> extra, Map<CosmeticSlot, Preset> selectedPresets) {
        this(
                settings,
                extra,
                selectedPresets,
                new HashMap<>(),
                new HashMap<>(),
                new HashMap<>()
        );
    }

    /**
     * Every map is kept by reference; nothing is copied or checked for null here.
     */
    public ConfigSnapshot(Map<ModuleType, Map<String, String>> settings, Map<ModuleType, Map<String, JsonElement>> extra, Map<CosmeticSlot, Preset> selectedPresets, Map<String, JsonElement> unknownMods, Map<String, JsonElement> unknownSidebarMods, Map<String, Preset> unknownPresets) {
        this.settings = settings;
        this.extra = extra;
        this.selectedPresets = selectedPresets;

        this.unknownMods = unknownMods;
        this.unknownSidebarMods = unknownSidebarMods;
        this.unknownPresets = unknownPresets;
    }

    @NotNull
    public Map<ModuleType, Map<String, String>> getSettings() {
        return settings;
    }

    @NotNull
    public Map<ModuleType, Map<String, JsonElement>> getExtra() {
        return extra;
    }

    @NotNull
    public Map<CosmeticSlot, Preset> getSelectedPresets() {
        return selectedPresets;
    }

    @NotNull
    public Map<String, JsonElement> getUnknownMods() {
        return unknownMods;
    }

    @NotNull
    public Map<String, JsonElement> getUnknownSidebarMods() {
        return unknownSidebarMods;
    }

    @NotNull
    public Map<String, Preset> getUnknownPresets() {
        return unknownPresets;
    }
}
