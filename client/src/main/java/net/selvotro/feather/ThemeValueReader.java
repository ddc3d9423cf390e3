/*
 * Looks up theme values by dotted path, first in the theme document and then in the envelope's
 * "resolved" object under a path rewritten by mapLegacyPath. The typed getters return a fallback
 * when a value is missing or of the wrong kind, and getInt treats values as hex color strings.
 */
package net.selvotro.feather;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import org.jetbrains.annotations.Nullable;

final class ThemeValueReader {
    private final JsonObject resolved;
    private final JsonObject document;

    ThemeValueReader(@Nullable JsonObject envelope, JsonObject document) {
        var block = envelope == null ? null : envelope.get("resolved");
        // A missing envelope, or a "resolved" entry that is not an object, becomes an empty
        // object, so lookups there find nothing instead of failing.
        this.resolved = block instanceof JsonObject object ? object : new JsonObject();
        this.document = document;
    }

    @Nullable JsonElement findValue(String path) {
        var value = DocumentPatcher.get(document, path);
        if (value == null) value = DocumentPatcher.get(resolved, mapLegacyPath(path));
        // JSON null counts as absent in either source.
        return value == null || value.isJsonNull() ? null : value;
    }

    @Nullable JsonObject findObject(String path) {
        var value = findValue(path);
        return value instanceof JsonObject object ? object : null;
    }

    int getInt(String path, int fallback) {
        // Colors are read as hex strings, so a numeric value gives the fallback. For example,
        // "#336699" yields 0xFF336699 and "#33669980" yields 0x80336699.
        var parsed = parseHexColor(getString(path, ""));
        return parsed == null ? fallback : parsed;
    }

    double getDouble(String path, double fallback) {
        var value = findValue(path);
        return value instanceof JsonPrimitive primitive && primitive.isNumber() ? value.getAsDouble() : fallback;
    }

    String getString(String path, String fallback) {
        var value = findValue(path);
        return value instanceof JsonPrimitive primitive && primitive.isString() ? value.getAsString() : fallback;
    }

    String getType(String path) {
        return getString(path + ".type", "solid");
    }

    /**
     * A linear gradient reads its color from the indexed stop, such as "bg.stops.1.color". Any
     * other type, including the default "solid", uses the single color at ".color".
     */
    int getStopColor(String path, int index, int fallback) {
        if ("linear".equals(getType(path))) return getInt(path + ".stops." + index + ".color", fallback);
        return getInt(path + ".color", fallback);
    }

    int getListSize(String path) {
        var value = findValue(path);
        return value instanceof JsonArray array ? array.size() : 0;
    }

    boolean hasValue(String path) {return findValue(path) != null;}

    /**
     * Examples: "buttons.close.shadow.blur" becomes "buttons.close.normal.shadows.blur",
     * "buttons.close.hover.color" is left as it is, and "containers.panel.shadow" becomes
     * "containers.panel.shadows".
     */
    static String mapLegacyPath(String path) {
        var segments = path.split("\\.");
        if (segments.length >= 3 && "containers".equals(segments[0]) && "shadow".equals(segments[2])) {
            segments[2] = "shadows";
            return String.join(".", segments);
        }
        if (segments.length >= 3 && "buttons".equals(segments[0])) {
            var field = segments[2];
            var state = "hover".equals(field) || "pressed".equals(field) || "disabled".equals(field);
            if (state || "textShadow".equals(field)) return path;
            var out = new StringBuilder("buttons.").append(segments[1]).append(".normal");
            for (var ind = 2; ind < segments.length; ind++) out.append('.').append(ind == 2 && "shadow".equals(segments[ind]) ? "shadows" : segments[ind]);
            return out.toString();
        }
        return path;
    }

    static @Nullable Integer parseHexColor(String hex) {
        // A string without a leading '#', or whose length is not 7 or 9, returns null, as does
        // text that parseLong rejects.
        if ((hex.length() != 7 && hex.length() != 9) || hex.charAt(0) != '#') return null;
        try {
            var value = Long.parseLong(hex.substring(1), 16);
            return hex.length() == 7 ? (int) (0xff000000L | value) : (int) (((value & 0xffL) << 24) | (value >>> 8));
        } catch (NumberFormatException ignored) {
            return null;
        }
    }
}
