package net.selvotro.feather;

import net.minecraft.class_1799;

/**
 * Provides access to an ItemStack.
 */
public interface ItemStackHolder {
    /**
     * Get the ItemStack associated with this object.
     * @return The ItemStack
     */
    class_1799 feather$getItemStack();
}
