/*
 * Pairs one UUID with a list of name strings; both are fixed at construction, and the list is
 * stored as passed rather than copied.
 */
package net.selvotro.feather;

import java.util.List;
import java.util.UUID;

import org.jetbrains.annotations.NotNull;

public class UuidTagPair {

    private final @NotNull UUID uuid;
    private final @NotNull List<String> names;

    public UuidTagPair(@NotNull UUID uuid, @NotNull List<String> names) {
        this.uuid = uuid;
        this.names = names;
    }

    public @NotNull UUID getUuid() {
        return uuid;
    }

    public @NotNull List<String> getNames() {
        return names;
    }
}
