/*
 * Keeps the list of muted players in memory and mirrors it to muted.json in the injected misc
 * directory. load appends whatever the file holds, and each mute or unmute that changes the list
 * rewrites the whole file, so callers see every change through the live list that getMutedEntries
 * returns.
 */
package net.selvotro.feather;

import com.google.common.reflect.TypeToken;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;

import org.jetbrains.annotations.NotNull;

@Singleton
public class MutedPlayers {
    private final @NotNull FeatherApi playerNames;
    private final @NotNull File mutedFile;
    private final @NotNull List<MutedEntry> mutedEntries = new ArrayList<>();

    @Inject
    MutedPlayers(@NotNull FeatherApi playerNames, @MiscDirectory Path miscDirectory) {
        this.playerNames = playerNames;
        this.mutedFile = miscDirectory.resolve("muted.json").toFile();
    }

    public void load() {
        if(mutedFile.exists()) {
            // The anonymous TypeToken subclass captures the full List<MutedEntry> type, which a
            // plain class literal would lose to erasure.
            final List<MutedEntry> entries = ResourceSources.ofFile(mutedFile).read(new TypeToken<List<MutedEntry>>() {}.getType());
            mutedEntries.addAll(entries);
        }
    }

    public @NotNull List<MutedEntry> getMutedEntries() {
        return mutedEntries;
    }

    public boolean mute(@NotNull UUID playerId) {
        final MutedEntry mutedEntry = new MutedEntry(playerId, playerNames.lookupName(playerId));

        // Whether an entry is already present depends on MutedEntry equality, and the file is
        // written only when the list actually grows.
        if(!mutedEntries.contains(mutedEntry)) {
            mutedEntries.add(mutedEntry);
            save();
            return true;
        }

        return false;
    }

    public boolean unmute(@NotNull UUID playerId) {
        // Removal matches on player id alone, so the stored name plays no part, and nothing is
        // saved when no entry matched.
        if(mutedEntries.removeIf(entry -> entry.getPlayerId().equals(playerId))) {
            save();
            return true;
        }
        return false;
    }

    private void save() {
        mutedFile.getParentFile().mkdirs();
        ResourceSources.ofFile(mutedFile).writer().write(mutedEntries);
    }
}
