// Stand-in for the Fabric loader's net.fabricmc.loader.api.metadata.CustomValue: one value of a mod's "custom"
// metadata, read from the JSON of its fabric.mod.json.
package net.fabricmc.loader.api.metadata;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public final class CustomValue {
    public enum CvType {
        OBJECT,
        ARRAY,
        STRING,
        NUMBER,
        BOOLEAN,
        NULL
    }

    private final JsonElement json;

    public CustomValue(JsonElement json) {
        this.json = json;
    }

    public CvType getType() {
        if (this.json == null || this.json.isJsonNull()) return CvType.NULL;
        if (this.json.isJsonObject()) return CvType.OBJECT;
        if (this.json.isJsonArray()) return CvType.ARRAY;
        if (this.json.getAsJsonPrimitive().isBoolean()) return CvType.BOOLEAN;
        if (this.json.getAsJsonPrimitive().isNumber()) return CvType.NUMBER;
        return CvType.STRING;
    }

    public CvObject getAsObject() {
        if (getType() != CvType.OBJECT) throw new ClassCastException("can't convert " + getType() + " to OBJECT");
        return new CvObject(this.json.getAsJsonObject());
    }

    public CvArray getAsArray() {
        if (getType() != CvType.ARRAY) throw new ClassCastException("can't convert " + getType() + " to ARRAY");
        List<CustomValue> values = new ArrayList<>();
        for (JsonElement element : this.json.getAsJsonArray()) values.add(new CustomValue(element));
        return new CvArray(values);
    }

    public String getAsString() {
        if (getType() != CvType.STRING) throw new ClassCastException("can't convert " + getType() + " to STRING");
        return this.json.getAsString();
    }

    public static final class CvObject {
        private final JsonObject json;

        CvObject(JsonObject json) {
            this.json = json;
        }

        /** Null when the key is absent. */
        public CustomValue get(String key) {
            return this.json.has(key) ? new CustomValue(this.json.get(key)) : null;
        }
    }

    public static final class CvArray implements Iterable<CustomValue> {
        private final List<CustomValue> values;

        CvArray(List<CustomValue> values) {
            this.values = values;
        }

        @Override
        public Iterator<CustomValue> iterator() {
            return this.values.iterator();
        }
    }
}
