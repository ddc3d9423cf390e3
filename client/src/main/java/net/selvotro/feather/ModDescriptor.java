/*
 * Immutable pair of a mod name and an optional parent name. The one-argument constructor leaves
 * the parent null.
 */
package net.selvotro.feather;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ModDescriptor {

    @NotNull
    private final String name;

    @Nullable
    private final String parent;

    public ModDescriptor(@NotNull String name, @Nullable String parent) {
        this.name = name;
        this.parent = parent;
    }

    public ModDescriptor(@NotNull String name) {
        this.name = name;
        this.parent = null;
    }

    @NotNull
    public String getName() {
        return this.name;
    }

    @Nullable
    public String getParent() {
        return this.parent;
    }
}
