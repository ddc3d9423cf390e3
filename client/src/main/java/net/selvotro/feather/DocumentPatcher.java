/*
 * Reads and writes nested Gson values addressed by dotted paths, where a purely numeric segment
 * indexes into an array. get walks the tree without changing it. set and remove rebuild every
 * object and array along the path and shallow-copy their other entries, so the containers of the
 * input root are not modified. A null value deletes the target, and objects left empty are pruned
 * all the way up.
 */
package net.selvotro.feather;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.Locale;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

public final class DocumentPatcher {
    private DocumentPatcher() {
    }

    /**
     * Returns null as soon as a key is missing, an array index is out of range or non-numeric, or
     * a primitive is reached before the path ends. Example: "a.0.b" on {"a":[{"b":1}]} returns 1.
     */
    public static @Nullable JsonElement get(JsonObject root, String dottedPath) {
        JsonElement current = root;
        for (String segment : dottedPath.split("\\.")) {
            if (current instanceof JsonObject object) {
                current = object.get(segment);
            } else if (current instanceof JsonArray array) {
                int index = parseIndex(segment);
                current = index >= 0 && index < array.size() ? array.get(index) : null;
            } else {
                return null;
            }
            if (current == null) return null;
        }
        return current;
    }

    public static JsonObject set(JsonObject root, String dottedPath, @Nullable JsonElement value) {
        JsonElement updated = setRecursive(root, dottedPath.split("\\."), 0, value);
        // setRecursive returns null when everything was pruned, so an emptied root comes back as a
        // new empty object.
        return updated instanceof JsonObject object ? object : new JsonObject();
    }

    public static JsonObject remove(JsonObject root, String dottedPath) {
        return set(root, dottedPath, null);
    }

    public static JsonPrimitive colorToJson(int argb) {
        // Alpha sits in bits 24-31; emit "#RRGGBB" when opaque and
        // "#RRGGBBAA" otherwise.
        int alpha = (argb >>> 24) & 0xFF;
        // Example: 0xFF112233 gives "#112233", and 0x80112233 gives "#11223380".
        String hex = String.format(Locale.ROOT, "#%06X", argb & 0xFFFFFF);
        return new JsonPrimitive(alpha == 0xFF ? hex : hex + String.format(Locale.ROOT, "%02X", alpha));
    }

    public static JsonPrimitive numberToJson(double value) {
        // Round to three decimal places; whole numbers are written as integers.
        double rounded = Math.round(value * 1000.0) / 1000.0;
        if (rounded == Math.rint(rounded)) {
            return new JsonPrimitive((long) rounded);
        }
        return new JsonPrimitive(rounded);
    }

    private static @Nullable JsonElement setRecursive(
            @Nullable JsonElement current,
            String[] segments,
            int pos,
            @Nullable JsonElement value
    ) {
        String segment = segments[pos];
        boolean leaf = pos == segments.length - 1;
        int index = parseIndex(segment);

        // A numeric segment indexes only into an array; against an object it is an ordinary key.
        // Any other current value (null, a primitive, or an array met with a non-numeric segment)
        // is replaced by a fresh object.
        if (index >= 0 && current instanceof JsonArray array) {
            return setInArray(array, index, segments, pos, value);
        }

        JsonObject object = new JsonObject();
        if (current instanceof JsonObject existing) {
            for (Map.Entry<String, JsonElement> entry : existing.entrySet()) {
                object.add(entry.getKey(), entry.getValue());
            }
        }

        JsonElement child = leaf ? value : setRecursive(object.get(segment), segments, pos + 1, value);
        if (child == null || (child instanceof JsonObject childObj && childObj.size() == 0)) {
            object.remove(segment);
        } else {
            object.add(segment, child);
        }

        return object.size() == 0 ? null : object;
    }

    private static JsonElement setInArray(JsonArray source, int index, String[] segments, int pos, @Nullable JsonElement value) {
        // An index equal to the size appends; any index past that leaves the array untouched.
        if (index > source.size()) return source;

        boolean leaf = pos == segments.length - 1;
        JsonElement existing = index < source.size() ? source.get(index) : null;
        JsonElement child = leaf ? value : setRecursive(existing, segments, pos + 1, value);

        // A null child drops the element and shifts later ones down, e.g. removing index 1 from
        // [a,b,c] gives [a,c]. Unlike objects, an emptied array is kept.
        JsonArray next = new JsonArray();
        for (int i = 0; i < source.size(); i++) {
            if (i != index) {
                next.add(source.get(i));
            } else if (child != null) {
                next.add(child);
            }
        }
        if (index == source.size() && child != null) {
            next.add(child);
        }
        return next;
    }

    private static int parseIndex(String segment) {
        // At most nine digits, so the value always fits an int; empty or non-digit segments yield
        // -1.
        if (segment.isEmpty() || segment.length() > 9) return -1;
        for (int i = 0; i < segment.length(); i++) {
            char c = segment.charAt(i);
            if (c < '0' || c > '9') return -1;
        }
        return Integer.parseInt(segment);
    }
}
