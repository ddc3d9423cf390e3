/*
 * Exposes a class_4604 that may be null, so callers check before use.
 */
package net.selvotro.feather;

import javax.annotation.Nullable;

import net.minecraft.class_4604;

public interface FrustumHolder {
    @Nullable
    class_4604 feather$getFrustum();
}
