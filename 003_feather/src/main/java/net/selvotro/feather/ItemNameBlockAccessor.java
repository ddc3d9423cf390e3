package net.selvotro.feather;

/**
 * Interface used to query whether a block is an item name block.
 */
public interface ItemNameBlockAccessor {
    /**
     * Returns true when the implementing block counts as an item name block.
     */
    boolean feather$isItemNameBlock();
}
