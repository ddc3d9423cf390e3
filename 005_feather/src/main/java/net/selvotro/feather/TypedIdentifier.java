/*
 * Immutable pair of a type string and a UUID, which Gson maps to and from the JSON keys "type" and
 * "id".
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import java.util.UUID;

public class TypedIdentifier {

    @SerializedName("type")
    private final String type;

    @SerializedName("id")
    private final UUID uuid;

    public TypedIdentifier(String type, UUID uuid) {
        this.type = type;
        this.uuid = uuid;
    }

    public String getType() {
        return this.type;
    }

    public UUID getUuid() {
        return this.uuid;
    }
}
