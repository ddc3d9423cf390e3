/*
 * Exposes a class_4604 through one feather$-prefixed accessor.
 */
package net.selvotro.feather;

import net.minecraft.class_4604;

public interface FrustumProvider {
	class_4604 feather$getFrustum();
}
