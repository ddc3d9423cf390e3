/*
 * Player data keyed by a Minecraft UUID, with an optional dawnId, username and rank and a
 * string-to-string equipped map; only rank and equipped can change after construction.
 */
package net.selvotro.feather;

import java.util.Collections;
import java.util.Map;
import java.util.UUID;

import org.jetbrains.annotations.Nullable;

public class PlayerInfo {
    private final UUID mcUuid;
    @Nullable private final String dawnId;
    @Nullable private final String username;
    @Nullable private PlayerRank rank;
    private Map<String, String> equipped;

    PlayerInfo(UUID mcUuid, @Nullable String dawnId, @Nullable String username, @Nullable PlayerRank rank, @Nullable Map<String, String> equipped) {
        this.mcUuid = mcUuid;
        this.dawnId = dawnId;
        this.username = username;
        this.rank = rank;
        // A null map becomes the immutable Collections.emptyMap(), so getEquipped is non-null
        // right after construction.
        this.equipped = equipped != null ? equipped : Collections.emptyMap();
    }

    /**
     * Fixed at construction, so the answer never changes for this instance.
     */
    public boolean hasDawnId() {
        return this.dawnId != null;
    }

    public UUID getMcUuid() {
        return this.mcUuid;
    }

    @Nullable
    public String getDawnId() {
        return this.dawnId;
    }

    @Nullable
    public String getUsername() {
        return this.username;
    }

    @Nullable
    public PlayerRank getRank() {
        return this.rank;
    }

    public Map<String, String> getEquipped() {
        return this.equipped;
    }

    public void setRank(@Nullable PlayerRank rank) {
        this.rank = rank;
    }

    /**
     * Unlike the constructor, this stores its argument as given, null included.
     */
    public void setEquipped(Map<String, String> equipped) {
        this.equipped = equipped;
    }
}
