/*
 * Holds one mod's enabled and favorite flags and its settings JSON, which Gson serialises under
 * those keys. The static flatten turns an object's Gson tree into a single-level JsonObject by
 * recursively inlining every field whose name starts with nested_.
 */
package net.selvotro.feather;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class ModState {

    @SerializedName("enabled")
    private final boolean enabled;

    @SerializedName("favorite")
    private final boolean favorite;

    @SerializedName("settings")
    @NotNull
    private final JsonElement settings;

    public ModState(boolean enabled, boolean favorite, JsonElement settings) {
        this.enabled = enabled;
        this.favorite = favorite;
        this.settings = settings;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public @NotNull JsonElement getSettings() {
        return settings;
    }

    /**
     * The recursion also applies inside nested values, so nested_a containing nested_b containing
     * x yields a:b:x. Each nested value must serialise to a JSON object or getAsJsonObject throws,
     * and when two flattened keys collide the one added last is kept.
     */
    @NotNull
    public static JsonElement flatten(Gson gson, @NotNull Object object) {
        JsonObject jsonObject = gson.toJsonTree(object).getAsJsonObject();
        JsonObject flattened = new JsonObject();
        for (Map.Entry<String, JsonElement> entry : jsonObject.entrySet()) {
            String key = entry.getKey();
            String prefix = "nested_";
            if (key.startsWith(prefix)) {
                String tempKey = key.substring(prefix.length());
                // An empty suffix adds no colon, so the children of a field named exactly nested_
                // keep their own keys.
                if (!tempKey.isEmpty()) {
                    tempKey += ":";
                }
                JsonObject temp = flatten(gson, entry.getValue()).getAsJsonObject();
                for (Map.Entry<String, JsonElement> tempEntry : temp.entrySet()) {
                    flattened.add(tempKey + tempEntry.getKey(), tempEntry.getValue());
                }
            } else {
                flattened.add(key, entry.getValue());
            }
        }
        return flattened;
    }

}
