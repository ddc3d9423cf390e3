/*
 * Reports whether the holder is enabled and exposes its SortableTinted children.
 */
package net.selvotro.feather;

import java.util.Collection;

public interface ComponentHolder {
       boolean isEnabled();

       Collection<? extends SortableTinted> getChildren();
   }
