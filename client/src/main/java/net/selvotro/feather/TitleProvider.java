package net.selvotro.feather;

import org.jetbrains.annotations.Nullable;

/**
 * Supplies an optional title.
 */
public interface TitleProvider {

  @Nullable
  TextSequence getTitle();
}
