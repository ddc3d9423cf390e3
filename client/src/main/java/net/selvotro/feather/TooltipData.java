/*
 * Tooltip contract over a source type T and a line type L: it supplies the lines, their count,
 * their width and the icons.
 */
package net.selvotro.feather;

import java.util.List;

import net.minecraft.class_2960;

public interface TooltipData<T, L> {

  List<L> getLines(T stack);

  int countLines(List<L> lines);

  float measureWidth(List<L> lines, boolean withIcon);

  class_2960 getIcon(T stack);

  class_2960 getDefaultIcon();

}
