package net.selvotro.feather;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A menu entry shown under a label other than its constant's; made by MainSelection.withName.
 */
public class RenamedMenuItem implements ProjectInfo {
    @NotNull
    private final String name;

    @Nullable
    private final String icon;

    @NotNull
    private final String slug;

    public RenamedMenuItem(@NotNull String name, @Nullable String icon, @NotNull String slug) {
        this.name = name;
        this.icon = icon;
        this.slug = slug;
    }

    @Override
    @NotNull
    public String getName() {
        return this.name;
    }

    @Override
    @Nullable
    public String getIcon() {
        return this.icon;
    }

    @Override
    @NotNull
    public String getSlug() {
        return this.slug;
    }
}
