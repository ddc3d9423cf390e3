package net.selvotro.feather;

import org.jetbrains.annotations.NotNull;

/**
 * Metadata describing a theme token property.
 */
public @interface ThemeProperty {

    /**
     * Variable key of the property.
     */
    @NotNull String key();

    /**
     * Human-readable display name.
     */
    @NotNull String label();

    /**
     * Explanation of the property's purpose.
     */
    @NotNull String description();

    /**
     * Display order of the property.
     */
    int order();
}
