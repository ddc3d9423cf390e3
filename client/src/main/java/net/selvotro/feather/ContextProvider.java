/*
 * Interface exposing a class_5617.class_5618 context through feather$getContext.
 */
package net.selvotro.feather;

import net.minecraft.class_5617;

public interface ContextProvider {

    class_5617.class_5618 feather$getContext();

}
