/*
 * Describes a project by its name and slug, plus an icon that may be null.
 */
package net.selvotro.feather;

import org.jetbrains.annotations.Nullable;

public interface ProjectInfo {
    String getName();

    @Nullable
    String getIcon();

    String getSlug();
}
