/*
 * Exposes a class_4604 through a feather-prefixed getter on implementing objects.
 */
package net.selvotro.feather;

import net.minecraft.class_4604;

public interface FrustumAccessor {
    class_4604 feather$getFrustum();
}
