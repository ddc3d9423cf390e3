package net.selvotro.feather;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.jetbrains.annotations.Nullable;

/**
 * Small readers for JSON objects received as text.
 */
public final class JsonUtil {
    private JsonUtil() {
    }

    /**
     * Parses text whose root must be a JSON object; anything else throws.
     */
    public static JsonObject parseObject(String text) {
        return JsonParser.parseString(text).getAsJsonObject();
    }

    /**
     * The string value under key, or null when the key is absent or JSON null.
     */
    public static @Nullable String getString(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    /**
     * The object under key, or an empty object when the key is absent or not an object.
     */
    public static JsonObject getObject(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value != null && value.isJsonObject() ? value.getAsJsonObject() : new JsonObject();
    }

    /**
     * The array under key, or an empty array when the key is absent or not an array.
     */
    public static JsonArray getArray(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value != null && value.isJsonArray() ? value.getAsJsonArray() : new JsonArray();
    }
}
