/*
 * Pairs two maps keyed by module type, one of string settings per section and one of free-form
 * JSON data per section. It keeps the maps it is given and returns them directly, so
 * ConfigurationManager and ConfigurationWriter change its contents in place through the getters.
 */
package net.selvotro.feather;

import com.google.gson.JsonElement;

import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class ConfigurationSnapshot {
    private final Map<ModuleType, Map<String, String>> settings;
    private final Map<ModuleType, Map<String, JsonElement>> arbitraryData;

    public ConfigurationSnapshot(Map<ModuleType, Map<String, String>> settings,
                                 Map<ModuleType, Map<String, JsonElement>> arbitraryData) {
        this.settings = settings;
        this.arbitraryData = arbitraryData;
    }

    @NotNull
    public Map<ModuleType, Map<String, String>> getSettings() {
        return settings;
    }

    @NotNull
    public Map<ModuleType, Map<String, JsonElement>> getArbitraryData() {
        return arbitraryData;
    }
}
