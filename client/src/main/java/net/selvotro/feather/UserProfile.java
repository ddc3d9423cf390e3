/*
 * Holds a UUID and a name fixed at construction, with getters only; the constructor does not check
 * its @NotNull arguments.
 */
package net.selvotro.feather;

import java.util.UUID;

import org.jetbrains.annotations.NotNull;

public class UserProfile {
    @NotNull
    private final UUID uuid;
    @NotNull
    private final String name;

    public UserProfile(@NotNull UUID uuid, @NotNull String name) {
        this.uuid = uuid;
        this.name = name;
    }

    @NotNull
    public UUID getUuid() {
        return this.uuid;
    }

    @NotNull
    public String getName() {
        return this.name;
    }
}
