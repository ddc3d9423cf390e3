/*
 * Getter and setter pairs that store an entity, a name-tag entity and a partial-tick value on the
 * implementing object.
 */
package net.selvotro.feather;

import net.minecraft.class_1297;

public interface EntityAccess {
    void feather$setEntity(class_1297 entity);

    class_1297 feather$getEntity();

    void feather$setNameTagEntity(class_1297 nameTagEntity);

    class_1297 feather$getNameTagEntity();

    void feather$setPartialTicks(float partialTicks);

    float feather$getPartialTicks();
}
