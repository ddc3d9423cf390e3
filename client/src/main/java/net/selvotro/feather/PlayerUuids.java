/*
 * Gson-mapped pair of a player UUID and username whose equality and hash use only the UUID.
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;
import java.util.UUID;

import org.jetbrains.annotations.NotNull;

public class PlayerUuids {
    @SerializedName("uuid")
    @NotNull
    private final UUID uuid;

    @SerializedName("username")
    @NotNull
    private final String username;

    public PlayerUuids(@NotNull UUID uuid, @NotNull String username) {
        this.uuid = uuid;
        this.username = username;
    }

    @NotNull
    public UUID getUuid() {
        return uuid;
    }

    @NotNull
    public String getUsername() {
        return username;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        PlayerUuids that = (PlayerUuids) o;
        // The username is ignored: two instances with the same UUID but different usernames are
        // equal, which matches hashCode, since it also hashes only the UUID.
        return uuid.equals(that.uuid);
    }

    @Override
    public int hashCode() {
        return Objects.hash(uuid);
    }
}
