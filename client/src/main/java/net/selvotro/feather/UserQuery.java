/*
 * A lookup request that names users by any mix of three optional collections, serialized under
 * "id", "mcID" and "mcUsername". size totals their entries at construction.
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import java.util.Collection;
import java.util.UUID;

import org.jetbrains.annotations.Nullable;

public class UserQuery {

    @SerializedName("id")
    @Nullable
    private final Collection<UUID> featherIds;

    @SerializedName("mcID")
    @Nullable
    private final Collection<UUID> minecraftIds;

    @SerializedName("mcUsername")
    @Nullable
    private final Collection<String> usernames;

    private final int size;

    public UserQuery(@Nullable Collection<UUID> featherUUIDs, @Nullable Collection<UUID> minecraftUUIDs, @Nullable Collection<String> usernames) {
        this.featherIds = featherUUIDs;
        this.minecraftIds = minecraftUUIDs;
        this.usernames = usernames;

        // A null collection counts as zero, so 2 ids, null and 3 names give 5. Duplicates across
        // collections are counted separately, and later changes to the collections do not update
        // size.
        this.size = (featherUUIDs != null ? featherUUIDs.size() : 0)
                + (minecraftUUIDs != null ? minecraftUUIDs.size() : 0)
                + (usernames != null ? usernames.size() : 0);
    }

    @Nullable
    public Collection<UUID> getFeatherIds() {
        return this.featherIds;
    }

    @Nullable
    public Collection<UUID> getMinecraftIds() {
        return this.minecraftIds;
    }

    @Nullable
    public Collection<String> getUsernames() {
        return this.usernames;
    }

    public int getSize() {
        return this.size;
    }

}
