/*
 * Reads typed settings out of a Gson JsonObject in one of two formats, returning the caller's
 * fallback whenever a key is missing, null or of the wrong kind. The factory method chosen fixes
 * the format. The format decides whether values wrapped in an object with a value field are
 * unwrapped, whether an absent number is clamped, and how colors are laid out. getSection carries
 * the same format into nested objects.
 */
package net.selvotro.feather;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Color;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class JsonSettings {

    @NotNull private final JsonObject json;
    private final SettingFormat format;

    private JsonSettings(@NotNull JsonObject json, @NotNull SettingFormat format) {
        this.json = json;
        this.format = format;
    }

    @NotNull public static JsonSettings forLunar(@NotNull JsonObject json) {
        return new JsonSettings(json, SettingFormat.LUNAR);
    }

    @NotNull public static JsonSettings forBadlion(@NotNull JsonObject json) {
        return new JsonSettings(json, SettingFormat.BADLION);
    }

    public boolean hasValue(String key) {
        // A key holding JSON null counts as absent.
        JsonElement value = json.get(key); return value != null && !value.isJsonNull();
    }

    public boolean hasObject(String key) {
        return hasValue(key) && json.get(key).isJsonObject();
    }

    @NotNull public JsonSettings getSection(String key) {
        // A missing or non-object section becomes an empty object, so a chained read such as
        // getSection(a).getBoolean(b, x) yields x instead of failing.
        return new JsonSettings(hasObject(key) ? json.getAsJsonObject(key) : new JsonObject(), format);
    }

    @Nullable private JsonElement getValueElement(String key) {
        JsonElement value = json.get(key);
        // BadLion may wrap settings in {value:..,color:..} objects; read nested "value" first.
        if (format == SettingFormat.BADLION && value != null && value.isJsonObject() && value.getAsJsonObject().has("value")) {
            return value.getAsJsonObject().get("value");
        } else return value;
    }

    public boolean getBoolean(String key, boolean fallback) {
        JsonElement value = getValueElement(key);
        // Only real JSON booleans count, so the string "true" returns fallback. getString likewise
        // rejects numbers.
        return value != null && value.isJsonPrimitive() && value.getAsJsonPrimitive().isBoolean() ? value.getAsBoolean() : fallback;
    }

    public String getString(String key, String fallback) {
        JsonElement value = getValueElement(key);
        return value != null && value.isJsonPrimitive() && value.getAsJsonPrimitive().isString() ? value.getAsString() : fallback;
    }

    public double getDouble(String key, double fallback) {
        JsonElement value = getValueElement(key);
        if (value == null || !value.isJsonPrimitive() || !value.getAsJsonPrimitive().isNumber()) return fallback;
        // NaN and infinities are replaced by the fallback.
        double result = value.getAsDouble(); return Double.isFinite(result) ? result : fallback;
    }

    /**
     * For Lunar settings an absent key yields the fallback without clamping.
     */
    public double getClampedDouble(String key, double fallback, double min, double max) {
        if (format == SettingFormat.LUNAR && !hasValue(key)) return fallback;
        // In the other format, an absent key's fallback is clamped too: fallback 5 with range 0 to
        // 1 gives 1.
        return MathUtils.clampDouble(getDouble(key, fallback), min, max);
    }

    public int getInt(String key, int fallback, int min, int max) {
        // Rounds after clamping, with halves going up, so 2.5 gives 3. The int bounds keep the
        // result within int range.
        return (int)Math.round(getClampedDouble(key, fallback, min, max));
    }

    public <E extends Enum<E>> E getEnum(String key, Class<E> type, E fallback) {
        // The stored text must match a constant name exactly, case included. An absent key gives
        // "", which valueOf rejects, so fallback is returned.
        String value = getString(key, "");
        try {
            return Enum.valueOf(type, value);
        } catch (IllegalArgumentException ignored) {
            return fallback;
        }
    }

    @NotNull public Color getColor(String key, @NotNull Color fallback) {
        JsonSettings setting = getSection(key);
        if (format == SettingFormat.LUNAR) {
            // Lunar stores the ARGB color as one number. Converting through long lets values above
            // Integer.MAX_VALUE wrap: 4294967295 becomes -1, which is 0xFFFFFFFF.
            return !setting.hasValue("value") ? fallback : new Color((int)(long)setting.getDouble("value", fallback.getRGB()), true);
        } else {
            JsonSettings color = setting.getSection("color");
            // Red, green and blue must all be present. Alpha is forced to 0 when the outer enabled
            // flag is false.
            if (!color.hasValue("red") || !color.hasValue("green") || !color.hasValue("blue")) return fallback;
            int alpha = setting.getBoolean("enabled", true) ? color.getColorChannel("alpha", fallback.getAlpha()) : 0;
            return new Color(color.getColorChannel("red", fallback.getRed()),
                    color.getColorChannel("green", fallback.getGreen()),
                    color.getColorChannel("blue", fallback.getBlue()), alpha);
        }
    }

    private int getColorChannel(String key, int fallback) {
        double value = getDouble(key, fallback);
        // Accepts whole numbers from -128 to 255 and masks them to one byte, so -1 gives 255 and
        // -128 gives 128. Values such as 12.5 or 300 give fallback.
        return value < -128.0 || value > 255.0 || value != Math.rint(value) ? fallback : (int)value & 0xFF;
    }

    @NotNull public ColorSetting getChromaColor(String key, @NotNull ColorSetting fallback) {
        // The boolean comes from the chroma field in Lunar. In the other format it comes from a
        // mode of RAINBOW or CHROMA, and mode defaults to STATIC. Either way the color is read
        // through getColor.
        if (format == SettingFormat.LUNAR) {
            return !hasObject(key) ? fallback : new ColorSetting(getSection(key).getBoolean("chroma", false), getColor(key, fallback.getColor()));
        } else {
            if (!getSection(key).hasObject("color")) return fallback;
            String mode = getSection(key).getString("mode", "STATIC");
            return new ColorSetting("RAINBOW".equals(mode) || "CHROMA".equals(mode), getColor(key, fallback.getColor()));
        }
    }

    @NotNull public JsonObject getJson() {
        return json;
    }

    enum SettingFormat {
        LUNAR, BADLION
    }
}
