package net.selvotro.feather;

import org.jetbrains.annotations.Nullable;

/**
 * getOrdering may return null.
 */
public interface OrderedItem {
   @Nullable
   OrderingPolicy getOrdering();
}
