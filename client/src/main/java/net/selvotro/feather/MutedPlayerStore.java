/*
 * Keeps the muted-player list in memory and stores it as muted.json in the injected misc
 * directory, rewriting the whole file after every mute or unmute that changes it.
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
public class MutedPlayerStore {

    @NotNull
    private final CoreApi nameResolver;
    @NotNull
    private final File storageFile;
    @NotNull
    private final List<PlayerIdentity> mutedEntries = new ArrayList<>();

    @Inject
    MutedPlayerStore(@NotNull CoreApi nameResolver,
                     @FeatherPathModule.MiscDir Path mutedListDirectory) {
        this.nameResolver = nameResolver;
        this.storageFile = mutedListDirectory.resolve("muted.json").toFile();
    }

    /**
     * Appends to whatever is already in memory without removing duplicates, so it belongs once at
     * start-up, before any mute; a missing file leaves the list unchanged.
     */
    public void load() {
        if (this.storageFile.exists()) {
            List<PlayerIdentity> entries = (List<PlayerIdentity>) Sources.fromFile(this.storageFile)
                    .read(new TypeToken<List<PlayerIdentity>>() {}.getType());
            this.mutedEntries.addAll(entries);
        }
    }

    @NotNull
    public List<PlayerIdentity> getEntries() {
        // Returns the live backing list, so callers see later changes, and any edits they make are
        // never saved.
        return this.mutedEntries;
    }

    public boolean mute(@NotNull UUID uuid) {
        // The name is resolved on every call, even when the uuid is already muted. Duplicates are
        // judged by PlayerIdentity equality and return false without saving.
        PlayerIdentity entry = new PlayerIdentity(uuid, nameResolver.getNameForUuid(uuid));
        if (!this.mutedEntries.contains(entry)) {
            this.mutedEntries.add(entry);
            this.save();
            return true;
        }
        return false;
    }

    public boolean unmute(@NotNull UUID uuid) {
        // Removes every entry with this uuid, whatever name it carries, and saves only when at
        // least one entry was removed.
        if (this.mutedEntries.removeIf(e -> e.getUuid().equals(uuid))) {
            this.save();
            return true;
        }
        return false;
    }

    private void save() {
        // The parent directory is created first so it exists before the file is written; the
        // result of mkdirs is not checked.
        this.storageFile.getParentFile().mkdirs();
        Sources.fromFile(this.storageFile)
                .writer()
                .writeJson(this.mutedEntries);
    }
}
