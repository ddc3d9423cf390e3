/*
 * Declares one boolean query, feather$isItemNameBlock, for implementing classes to answer.
 */
package net.selvotro.feather;

public interface ItemNameBlockAccessor {
    boolean feather$isItemNameBlock();
}
