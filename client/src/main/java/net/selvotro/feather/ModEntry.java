/*
 * Pairs a ServerType with its list of LocationZone entries and an enabled flag that starts false.
 */
package net.selvotro.feather;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class ModEntry {
    @NotNull
    private final ServerType mod;
    @NotNull
    private List<LocationZone> entries = Collections.emptyList();
    private boolean enabled;

    public ModEntry(@NotNull ServerType mod) {
        this.mod = mod;
    }

    @NotNull
    public ServerType getMod() {
        return mod;
    }

    @NotNull
    public List<LocationZone> getEntries() {
        return entries;
    }

    public void setEntries(@NotNull List<LocationZone> list) {
        // The list is wrapped, not copied: callers of getEntries cannot modify it, but later
        // changes to the passed list still show through.
        this.entries = Collections.unmodifiableList(list);
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
