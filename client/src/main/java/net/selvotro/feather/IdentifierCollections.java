/*
 * Groups three optional collections of identifiers, written under the JSON keys "id", "mcID" and
 * "mcUsername", and records their combined element count when built.
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import java.util.Collection;
import java.util.UUID;

import org.jetbrains.annotations.Nullable;

public class IdentifierCollections {
    @SerializedName("id")
    @Nullable
    private final Collection<UUID> ids;

    @SerializedName("mcID")
    @Nullable
    private final Collection<UUID> mcIds;

    @SerializedName("mcUsername")
    @Nullable
    private final Collection<String> usernames;
    /**
     * Computed once in the constructor, so later changes to the passed collections are not
     * reflected in it.
     */
    private final int size;

    public IdentifierCollections(@Nullable Collection<UUID> ids, @Nullable Collection<UUID> mcIds, @Nullable Collection<String> usernames) {
        this.ids = ids;
        this.mcIds = mcIds;
        this.usernames = usernames;
        // A null collection counts as zero: 2 ids, null mcIds and 3 usernames give 5.
        this.size = (ids != null ? ids.size() : 0) + (mcIds != null ? mcIds.size() : 0) + (usernames != null ? usernames.size() : 0);
    }

    @Nullable
    public Collection<UUID> getIds() {
        return this.ids;
    }

    @Nullable
    public Collection<UUID> getMcIds() {
        return this.mcIds;
    }

    @Nullable
    public Collection<String> getUsernames() {
        return this.usernames;
    }

    public int getSize() {
        return this.size;
    }
}
