/*
 * Carries two settings maps keyed by ModuleType, one with string values and one with JSON values,
 * each inner map keyed by string. The constructor and getters pass the same map objects through,
 * so changes made through a getter reach the bundle.
 */
package net.selvotro.feather;

import com.google.gson.JsonElement;

import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class SettingsBundle {
    private final Map<ModuleType, Map<String, String>> stringSettings;
    private final Map<ModuleType, Map<String, JsonElement>> jsonSettings;

    public SettingsBundle(Map<ModuleType, Map<String, String>> stringSettings, Map<ModuleType, Map<String, JsonElement>> jsonSettings) {
        this.stringSettings = stringSettings;
        this.jsonSettings = jsonSettings;
    }

    @NotNull
    public Map<ModuleType, Map<String, String>> getStringSettings() {
        return stringSettings;
    }

    @NotNull
    public Map<ModuleType, Map<String, JsonElement>> getJsonSettings() {
        return jsonSettings;
    }
}
