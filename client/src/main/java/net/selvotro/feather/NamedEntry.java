/*
 * Immutable pair of a required name and an optional description.
 */
package net.selvotro.feather;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class NamedEntry {

    @NotNull
    private final String name;
    @Nullable
    private final String description;

    public NamedEntry(@NotNull String name, @Nullable String description) {
        this.name = name;
        this.description = description;
    }

    /**
     * Name-only form; getDescription then returns null, so callers must handle a missing
     * description.
     */
    public NamedEntry(@NotNull String name) {
        this.name = name;
        this.description = null;
    }

    @NotNull
    public String getName() {
        return this.name;
    }

    @Nullable
    public String getDescription() {
        return this.description;
    }
}
