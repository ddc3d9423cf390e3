/*
 * Per-connection record of the server type, a list of Waypoint entries and a flag; ServerDetector
 * creates a new one on each login.
 */
package net.selvotro.feather;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class ServerInfo {

    private final @NotNull ServerType serverType;
    private @NotNull List<Waypoint> mods;

    private boolean flagged;

    public ServerInfo(@NotNull ServerType serverType) {
        this.serverType = serverType;
        this.mods = Collections.emptyList();
    }

    public @NotNull ServerType getServerType() {
        return this.serverType;
    }

    public @NotNull List<Waypoint> getMods() {
        return this.mods;
    }

    public void setMods(@NotNull List<Waypoint> mods) {
        // unmodifiableList wraps without copying, so later changes to the passed list still show
        // through getMods, while callers of getMods cannot modify it.
        this.mods = Collections.unmodifiableList(mods);
    }

    public boolean isFlagged() {
        return this.flagged;
    }

    public void setFlagged(boolean flagged) {
        this.flagged = flagged;
    }
}
