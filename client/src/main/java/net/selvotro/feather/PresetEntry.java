package net.selvotro.feather;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.NotNull;

/**
 * A Gson-mapped preset record. Its fields are final and are set only through the constructor.
 */
public class PresetEntry {

    @SerializedName("enabled")
    private final boolean enabled;

    @SerializedName("favorite")
    private final boolean favorite;

    @SerializedName("settings")
    @NotNull
    private final JsonElement settings;

    /**
     * Constructs a new {@code PresetEntry}.
     *
     * @param enabled Whether the preset is enabled
     * @param favorite Whether the preset is marked as a favorite
     * @param settings Preset settings encoded as a JSON element
     */
    public PresetEntry(boolean enabled, boolean favorite, JsonElement settings) {
        this.enabled = enabled;
        this.favorite = favorite;
        this.settings = settings;
    }

    /**
     * Gets whether the preset is enabled.
     *
     * @return {@code true} if enabled, otherwise {@code false}
     */
    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Gets whether the preset is marked as a favorite.
     *
     * @return {@code true} if favorite, otherwise {@code false}
     */
    public boolean isFavorite() {
        return favorite;
    }

    /**
     * Gets the serialized settings for this preset.
     *
     * @return Preset settings as a {@link JsonElement}
     */
    @NotNull
    public JsonElement getSettings() {
        return settings;
    }
    /**
     * Flattens JSON that may contain "nested_" prefixed keys by moving those values into the top-level object with
     * the nested name as a prefix (e.g., { "nested_cape": { "enabled": true } } -> { "cape:enabled": true }).
     */
    @NotNull
    public static JsonElement flattenToJson(Gson gson, @NotNull Object settings) {
            // The settings must serialize to a JSON object, nested values included. A null or a
            // non-object makes getAsJsonObject throw IllegalStateException.
            JsonObject inputObj = gson.toJsonTree(settings).getAsJsonObject();
            JsonObject outputObj = new JsonObject();
    
            for (var entry : inputObj.entrySet()) {
                String key = entry.getKey();
                JsonElement value = entry.getValue();
    
                if (key.startsWith("nested_")) {
                    String name = key.substring("nested_".length());
                    // A bare "nested_" key has an empty name, so its inner keys merge in with no
                    // prefix.
                    String prefix = name.isEmpty() ? "" : name + ":";
    
                    // Recursion handles deeper nesting. For example, "nested_a" holding "nested_b"
                    // holding "x" becomes "a:b:x".
                    JsonElement flattened = flattenToJson(gson, value);
                    JsonObject flattenedObj = flattened.getAsJsonObject();
                    for (var nested : flattenedObj.entrySet()) {
                        // JsonObject.add replaces an existing key, so a flattened key that
                        // collides with an earlier one keeps only the value written last.
                        outputObj.add(prefix + nested.getKey(), nested.getValue());
                    }
                } else {
                    outputObj.add(key, value);
                }
            }
    
            return outputObj;
    }
}
