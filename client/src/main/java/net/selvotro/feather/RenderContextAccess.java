/*
 * Accessor interface for reading a class_5617.class_5618 context from the implementing object.
 */
package net.selvotro.feather;

import net.minecraft.class_5617;

public interface RenderContextAccess {

    class_5617.class_5618 feather$getContext();

}
