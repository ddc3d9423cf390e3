/*
 * Declares a single boolean query, feather$isItemNameBlock, for implementing types.
 */
package net.selvotro.feather;

public interface ItemNameBlockable {
    boolean feather$isItemNameBlock();
}
