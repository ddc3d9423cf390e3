package net.selvotro.feather;

/**
 * Reports whether an object is an item name block.
 */
public interface ItemNameBlockAccess {

    /**
     * Returns whether this is an item name block.
     *
     * @return true if this is an item name block
     */
    boolean feather$isItemNameBlock();
}
