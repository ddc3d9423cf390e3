/*
 * Keeps the muted players in memory and mirrors them to muted.json in the misc directory. Load
 * appends the file's entries to the list when the file exists, and each mute or unmute that
 * changes the list rewrites the whole file, storing each uuid with the name the core API gives for
 * it.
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

    @NotNull
    private final CoreApi coreApi;

    @NotNull
    private final File file;

    @NotNull
    private final List<PlayerUuids> players;

    @Inject
    MutedPlayers(
        @NotNull CoreApi coreAPI,
        @FeatherPathModule.MiscDir Path miscDir
    ) {
        this.players = new ArrayList<>();
        this.coreApi = coreAPI;
        this.file = miscDir.resolve("muted.json").toFile();
    }

    public void load() {
        if (this.file.exists()) {
            List<PlayerUuids> mutedPlayers = (List<PlayerUuids>) Sources.fromFile(this.file).read(new TypeToken<List<PlayerUuids>>() {
            }.getType());
            this.players.addAll(mutedPlayers);
        }
    }

    @NotNull
    public List<PlayerUuids> getPlayers() {
        // Returns the live list, so changes made through it are only written at the next
        // successful mute or unmute.
        return this.players;
    }

    /**
     * Mutes a player with the given uuid.
     * Returns true iff the player was previously unmuted
     */
    public boolean mute(@NotNull UUID uuid) {
        PlayerUuids mutedPlayer = new PlayerUuids(uuid, this.coreApi.getNameForUuid(uuid));

        // Duplicates are detected by PlayerUuids equality, and the file is written only when the
        // list actually grew.
        if (!this.players.contains(mutedPlayer)) {
            this.players.add(mutedPlayer);
            this.save();

            return true;
        }

        return false;
    }

    /**
     * Unmutes a player with the given uuid.
     * Returns true iff the player was actually muted
     */
    public boolean unmute(@NotNull UUID uuid) {
        // Every entry with this uuid is removed, whatever name it was stored with.
        if (this.players.removeIf(mutedPlayer -> mutedPlayer.getUuid().equals(uuid))) {
            this.save();

            return true;
        }

        return false;
    }

    private void save() {
        // The directory is created first so the write has a place to go on first save.
        this.file.getParentFile().mkdirs();

        Sources.fromFile(this.file).writer().writeJson(players);
    }
}
