/*
 * Declares a feather$-prefixed boolean query for item-name-block status.
 */
package net.selvotro.feather;

public interface ItemNameBlockAccess2 {
    boolean feather$isItemNameBlock();
}
