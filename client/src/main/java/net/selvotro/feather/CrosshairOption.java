package net.selvotro.feather;

import org.jetbrains.annotations.NotNull;

/**
 * A button row in the crosshair settings: its title key, and the slug the module receives in
 * onSlugChanged when the button is pressed.
 */
public class CrosshairOption {
    @NotNull
    private final String name;
    @NotNull
    private final String slug;

    public CrosshairOption(@NotNull String name, @NotNull String slug) {
        this.name = name;
        this.slug = slug;
    }

    @NotNull
    public String getName() {
        return this.name;
    }

    @NotNull
    public String getSlug() {
        return this.slug;
    }
}
