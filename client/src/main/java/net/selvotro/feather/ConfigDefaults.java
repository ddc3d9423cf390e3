/*
 * Caches, per config class, the serialized settings of a freshly built default instance as a
 * read-only string map. getDefaults builds the map on first request through createDefaults and
 * returns the same map to every later caller.
 */
package net.selvotro.feather;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.jetbrains.annotations.NotNull;

public final class ConfigDefaults {

    private static final Map<Class<? extends ModuleConfig>, Map<String, String>> configCache = new ConcurrentHashMap<>();

    private ConfigDefaults() {
    }

    @NotNull
    public static Map<String, String> getDefaults(@NotNull final Class<? extends ModuleConfig> configClass) {
        // computeIfAbsent on the ConcurrentHashMap runs createDefaults at most once per class,
        // even under concurrent first calls.
        return configCache.computeIfAbsent(configClass, ConfigDefaults::createDefaults);
    }

    @NotNull
    private static Map<String, String> createDefaults(@NotNull final Class<? extends ModuleConfig> configClass) {
        final ModuleConfig defaultConfig = (ModuleConfig) SettingFactory.INSTANCE.create(configClass, null, "").getInstance();
        // Unmodifiable because the cached map is shared by every caller.
        return Collections.unmodifiableMap(WrapperFactory.INSTANCE.create(defaultConfig).serialize());
    }
}
