/*
 * Declares one getter for a class_5617.class_5618 context held by the implementing object.
 */
package net.selvotro.feather;

import net.minecraft.class_5617;

public interface RendererContextAccessor {
    class_5617.class_5618 feather$getContext();
}
