package net.selvotro.feather;

import java.util.List;

import net.minecraft.class_2960;

/**
 * Supplies a pack's icon and its description lines, and measures those lines.
 */
public interface PackIconSource {

    /** The description lines of the pack. */
    List getItems(Object pack);

    /** The width of the widest line. */
    int countItems(List items);

    /** The height the lines take up together. */
    float computeWidth(List items, boolean shadow);

    class_2960 getIcon(Object pack);

    /** The icon shown when a pack has none of its own. */
    class_2960 getDefaultIcon();
}
