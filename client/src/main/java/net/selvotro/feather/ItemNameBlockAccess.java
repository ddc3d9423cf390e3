/*
 * Declares a single check for whether the implementing object is an item-name block.
 */
package net.selvotro.feather;

public interface ItemNameBlockAccess {

    boolean feather$isItemNameBlock();
}
