/*
 * Immutable pair of a type string and a UUID, serialized by Gson under the keys "type" and "id";
 * the constructor performs no null checks.
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import java.util.UUID;

public class TypedIdentifier {

    @SerializedName("type")
    private final String type;

    @SerializedName("id")
    private final UUID id;

    public TypedIdentifier(String type, UUID id) {
        this.type = type;
        this.id = id;
    }

    public String getType() {
        return this.type;
    }

    public UUID getId() {
        return this.id;
    }

}
