// Stand-in for the Fabric loader's net.fabricmc.loader.api.metadata.ModMetadata: a mod's id, name, version, type
// and custom values, read from the JSON object of its fabric.mod.json.
package net.fabricmc.loader.api.metadata;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import net.fabricmc.loader.api.Version;
import net.fabricmc.loader.api.VersionParsingException;

public final class ModMetadata {
    private final String id;
    private final String name;
    private final Version version;
    private final String type;
    private final JsonObject custom;

    /** type is "fabric" for a mod read from a file and "builtin" for one the host provides (such as the game). */
    public ModMetadata(JsonObject modJson, String type) {
        this.id = modJson.get("id").getAsString();
        this.name = modJson.has("name") ? modJson.get("name").getAsString() : this.id;
        try {
            this.version = Version.parse(modJson.get("version").getAsString());
        } catch (VersionParsingException e) {
            throw new IllegalArgumentException("mod " + this.id + ": " + e.getMessage(), e);
        }
        this.type = type;
        JsonElement customJson = modJson.get("custom");
        this.custom = customJson != null && customJson.isJsonObject() ? customJson.getAsJsonObject() : new JsonObject();
    }

    public String getId() {
        return this.id;
    }

    public String getName() {
        return this.name;
    }

    public Version getVersion() {
        return this.version;
    }

    public String getType() {
        return this.type;
    }

    public boolean containsCustomValue(String key) {
        return this.custom.has(key);
    }

    /** Null when the key is absent. */
    public CustomValue getCustomValue(String key) {
        return this.custom.has(key) ? new CustomValue(this.custom.get(key)) : null;
    }
}
