package net.selvotro.feather;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import org.jetbrains.annotations.Nullable;

/**
 * Small null-safe helpers over Gson {@link JsonObject}/{@link JsonElement}.
 *
 * <p>The typed Gson getters ({@code getAsJsonObject()}, {@code getAsString()}, …) throw on a
 * missing or mistyped member, so every method here checks the shape first and returns
 * {@code null} or the given fallback instead.
 */
public final class JsonUtils {

    /**
     * Static helpers only; no instances.
     */
    private JsonUtils() {}

    /**
     * Returns {@code element} as a {@link JsonObject} when it is one, otherwise {@code null}.
     *
     * @param element the element to inspect; may be {@code null} or any JSON type
     */
    public static @Nullable JsonObject toJsonObject(@Nullable JsonElement element) {
        return element != null && element.isJsonObject() ? element.getAsJsonObject() : null;
    }

    /**
     * Reads {@code key} from {@code parent} as a nested {@link JsonObject}.
     *
     * @param parent the object to read from; may be {@code null}
     * @param key the member name to look up
     */
    public static @Nullable JsonObject getObject(@Nullable JsonObject parent, String key) {
        return parent == null ? null : toJsonObject(parent.get(key));
    }

    /**
     * Reads {@code key} from {@code parent} as a {@link JsonArray}.
     *
     * @param parent the object to read from; may be {@code null}
     * @param key the member name to look up
     */
    public static @Nullable JsonArray getArray(@Nullable JsonObject parent, String key) {
        JsonElement element = parent == null ? null : parent.get(key);
        return element != null && element.isJsonArray() ? element.getAsJsonArray() : null;
    }

    /**
     * Returns {@code element} as a {@link String} when it is a JSON string primitive, otherwise
     * {@code null}.
     *
     * @param element the element to inspect; may be {@code null} or any JSON type
     */
    public static @Nullable String toStringValue(@Nullable JsonElement element) {
        if (element != null && element.isJsonPrimitive()) {
            JsonPrimitive primitive = element.getAsJsonPrimitive();
            return primitive.isString() ? primitive.getAsString() : null;
        }
        return null;
    }

    /**
     * Reads {@code key} from {@code parent} as a {@link String}.
     *
     * @param parent the object to read from; may be {@code null}
     * @param key the member name to look up
     */
    public static @Nullable String getString(@Nullable JsonObject parent, String key) {
        return parent == null ? null : toStringValue(parent.get(key));
    }

    /**
     * Returns {@code element} as a {@code double} when it is a finite JSON number, otherwise
     * {@code fallback}.
     *
     * <p>Strings, booleans and {@code null} are not numbers; {@code NaN} and infinite values are
     * rejected.
     *
     * @param element the element to inspect; may be {@code null} or any JSON type
     * @param fallback returned when the element is absent, non-numeric, or non-finite
     */
    public static double getDouble(@Nullable JsonElement element, double fallback) {
        if (element == null
                || !element.isJsonPrimitive()
                || !element.getAsJsonPrimitive().isNumber()) {
            return fallback;
        }
        try {
            // A number primitive can still hold a literal that fails to parse, and such a literal
            // yields the fallback.
            double value = element.getAsDouble();
            return Double.isNaN(value) || Double.isInfinite(value) ? fallback : value;
        } catch (NumberFormatException malformedLiteral) {
            return fallback;
        }
    }

    /**
     * Reads {@code key} from {@code parent} as a {@code double}.
     *
     * @param parent the object to read from; may be {@code null} (yields {@code fallback})
     * @param key the member name to look up
     * @param fallback returned when the member is absent or non-numeric
     * @see #getDouble(JsonElement, double)
     */
    public static double getDouble(@Nullable JsonObject parent, String key, double fallback) {
        return parent == null ? fallback : getDouble(parent.get(key), fallback);
    }

    /**
     * Reads {@code key} from {@code parent} as a {@code long}.
     *
     * <p>Integral numbers (including decimals like {@code 123.000}) map to that integer.
     * Fractional numbers ({@code 1.5}), magnitudes above {@code 9e18}, non-numbers and
     * {@code null} yield the fallback.
     *
     * @param parent the object to read from; may be {@code null} (yields {@code fallback})
     * @param key the member name to look up
     * @param fallback returned when the member is absent, non-numeric, non-integral or too large
     */
    public static long getLong(@Nullable JsonObject parent, String key, long fallback) {
        double value = getDouble(parent, key, Double.NaN);
        // NaN here means absent or non-numeric. The rint check rejects fractions. The 9e18 bound
        // sits below Long.MAX_VALUE (about 9.22e18), so the cast below cannot saturate.
        if (Double.isNaN(value) || value != Math.rint(value) || Math.abs(value) > 9.0E18d) {
            return fallback;
        }
        try {
            // parent is non-null here, since a null parent already returned the fallback. The
            // literal is re-read as a long to keep digits beyond 2^53: for example,
            // 9007199254740993 would become ...992 through a double.
            return parent.get(key).getAsLong();
        } catch (NumberFormatException integralExponent) {
            // If the literal cannot be read as a long, the double is used. It is already known to
            // be integral and within range.
            return (long) value;
        }
    }

    /**
     * Reads {@code key} from {@code parent} as a {@code boolean}.
     *
     * <p>Only JSON booleans ({@code true}/{@code false}) are accepted; anything else yields the
     * fallback.
     *
     * @param parent the object to read from; may be {@code null} (yields {@code fallback})
     * @param key the member name to look up
     * @param fallback returned when the member is absent or not a boolean
     */
    public static boolean getBoolean(@Nullable JsonObject parent, String key, boolean fallback) {
        JsonElement element = parent == null ? null : parent.get(key);
        if (element != null && element.isJsonPrimitive()
                && element.getAsJsonPrimitive().isBoolean()) {
            return element.getAsBoolean();
        }
        return fallback;
    }
}
