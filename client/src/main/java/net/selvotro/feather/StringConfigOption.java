/*
 * Annotation that carries a config entry's key, description, category and ordering number.
 */
package net.selvotro.feather;

import org.jetbrains.annotations.NotNull;

public @interface StringConfigOption {

    @NotNull
    String key();

    @NotNull
    String description();

    @NotNull
    String category();

    int order();

}
