/*
 * Contract for named, coloured entries that can be ordered by several integer keys; the name may
 * be null.
 */
package net.selvotro.feather;

import org.jetbrains.annotations.Nullable;

public interface SortableTinted {
    int getSortOrder();

    int getPriority();

    int getSlotIndex();

    @Nullable
    String getName();

    ColorSetting getColor();
}
