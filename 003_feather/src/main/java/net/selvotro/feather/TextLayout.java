/*
 * Describes how a value of type T is split into lines of type L, how those lines are measured, and
 * which icon it shows, with a fallback icon.
 */
package net.selvotro.feather;

import java.util.List;

import net.minecraft.class_2960;

public interface TextLayout<T, L> {

    List<L> getLines(T object);

    int measureHeight(List<L> lines);

    float measureWidth(List<L> lines, boolean max);

    class_2960 getIcon(T object);

    class_2960 getFallbackIcon();

}
