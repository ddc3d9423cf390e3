/*
 * Immutable label holding a required name and an optional description. The one-argument
 * constructor leaves the description null, so callers of getDescription must handle null.
 */
package net.selvotro.feather;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class LabelInfo {
    @NotNull
    private final String name;
    @Nullable
    private final String description;

    public LabelInfo(@NotNull String name, @Nullable String description) {
        this.name = name;
        this.description = description;
    }

    public LabelInfo(@NotNull String name) {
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
