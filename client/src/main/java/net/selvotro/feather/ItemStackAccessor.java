/*
 * Single-method interface that returns an item stack from the implementing object.
 */
package net.selvotro.feather;

import net.minecraft.class_1799;

public interface ItemStackAccessor {
    class_1799 feather$getItemStack();
}
