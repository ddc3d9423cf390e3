/*
 * Lets an object hand out the class_1799 it holds.
 */
package net.selvotro.feather;

import net.minecraft.class_1799;

public interface ItemStackHolder {
    class_1799 feather$getItemStack();
}
