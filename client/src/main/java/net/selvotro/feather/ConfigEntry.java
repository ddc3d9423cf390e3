/*
 * Holds one module's persisted state (enabled, favorite and a settings JSON tree) under fixed
 * serialized names. flatten turns a settings object into a single-level JSON object, merging each
 * field whose name starts with nested_ into its parent under a colon-separated prefix.
 */
package net.selvotro.feather;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class ConfigEntry {
    @SerializedName("enabled")
    private final boolean enabled;

    @SerializedName("favorite")
    private final boolean favorite;

    @SerializedName("settings")
    @NotNull
    private final JsonElement settings;

    public ConfigEntry(boolean enabled, boolean favorite, JsonElement config) {
        this.enabled = enabled;
        this.favorite = favorite;
        this.settings = config;
    }

    public boolean isEnabled()
    {
        return enabled;
    }

    public boolean isFavorite()
    {
        return favorite;
    }

    @NotNull
    public JsonElement getSettings()
    {
        return settings;
    }

    @NotNull
    public static JsonElement flatten(Gson gson, @NotNull Object config) {
        final JsonObject object = gson.toJsonTree(config).getAsJsonObject();
        JsonObject result = new JsonObject();
        for(Map.Entry<String, JsonElement> entry : object.entrySet()) {
            final String key = entry.getKey();
            final JsonElement value = entry.getValue();

            if(key.startsWith("nested_")) {
                String k = key.substring("nested_".length());
                // Example: field nested_hud holding {"x":1} becomes key hud:x, while a field named
                // exactly nested_ merges its children with no prefix.
                k = k.isEmpty() ? "" : k + ":";

                // Recursion flattens deeper nested_ fields first, so keys chain as a:b:c. The
                // nested value must serialize to a JSON object. A later key with the same name
                // replaces an earlier one in result.
                final JsonElement el = flatten(gson, value);
                for(Map.Entry<String, JsonElement> e : el.getAsJsonObject().entrySet()) {
                    result.add(k + e.getKey(), e.getValue());
                }
                continue;
            }
            result.add(key, value);
        }
        return result;
    }
}
