/*
 * Lets an implementer store and return a class_1297 and a partial-tick float.
 */
package net.selvotro.feather;

import net.minecraft.class_1297;

public interface RenderContextAccessor {
    void feather$setEntity(class_1297 entity);

    class_1297 feather$getEntity();

    void feather$setPartialTicks(float pt);

    float feather$getPartialTicks();
}
