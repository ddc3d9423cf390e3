/*
 * Exposes a class_4604 through a feather$-prefixed accessor.
 */
package net.selvotro.feather;

import net.minecraft.class_4604;

public interface FrustumAccess {
    class_4604 feather$getFrustum();
}
