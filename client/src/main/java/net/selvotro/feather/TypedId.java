/*
 * Pairs a type string with a UUID, which Gson reads and writes under the names "type" and "id".
 * Neither can change after construction.
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import java.util.UUID;

public class TypedId {

    @SerializedName("type")
    private final String type;

    @SerializedName("id")
    private final UUID id;

    public TypedId(String type, UUID id) {
        this.type = type;
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public UUID getId() {
        return id;
    }
}
