/*
 * Exposes a selection list's item size, its own size and position, and a get/set link to a
 * PackSelectionHost.
 */
package net.selvotro.feather;

public interface SelectionEntryAccessor {

    int feather$getItemWidth();
    int feather$getWidth();
    int feather$getHeight();
    int feather$getItemHeight();
    int feather$getX();
    int feather$getY();

    PackSelectionHost feather$getParent();

    void feather$setParent(final PackSelectionHost parent);
}
