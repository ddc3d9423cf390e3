/*
 * Holds one player's UUID and the cosmetic names the packet handler decoded for them; the name
 * list is stored and returned as given.
 */
package net.selvotro.feather;

import java.util.List;
import java.util.UUID;

import org.jetbrains.annotations.NotNull;

public class CosmeticEntry {

    private final @NotNull UUID uuid;
    private final @NotNull List<String> names;

    public CosmeticEntry(@NotNull UUID uuid, @NotNull List<String> names) {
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
