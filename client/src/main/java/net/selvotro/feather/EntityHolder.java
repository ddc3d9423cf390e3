/*
 * Declares a setter and getter for an entity reference and for a partial-ticks float.
 */
package net.selvotro.feather;

import net.minecraft.class_1297;

public interface EntityHolder {
    void feather$setEntity(class_1297 entity);

    class_1297 feather$getEntity();

    void feather$setPartialTicks(float partialTicks);

    float feather$getPartialTicks();
}
