/*
 * Attaches three values to each class_10017 instance through EntityAccess: an entity, a separate
 * name-tag entity and a partial-tick float. Each value has a plain setter and getter.
 */
package net.selvotro.feather.mixin.client;

import net.selvotro.feather.EntityAccess;
import net.minecraft.class_10017;
import net.minecraft.class_1297;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

@Mixin(class_10017.class)
public class EntityRenderStateMixin implements EntityAccess {

    /**
     * Null until feather$setEntity is called; the getter returns whatever was stored last.
     */
    @Unique
    private class_1297 entity;

    /**
     * Kept apart from entity, so both can be set to different entities.
     */
    @Unique
    private class_1297 feather$nameTagEntity;

    /**
     * Zero until a value is set.
     */
    @Unique
    private float feather$partialTicks;

    @Override
    public void feather$setEntity(class_1297 entity) {
        this.entity = entity;
    }

    @Override
    public class_1297 feather$getEntity() {
        return this.entity;
    }

    @Override
    public void feather$setNameTagEntity(class_1297 entity) {
        this.feather$nameTagEntity = entity;
    }

    @Override
    public class_1297 feather$getNameTagEntity() {
        return this.feather$nameTagEntity;
    }

    @Override
    public void feather$setPartialTicks(float partialTicks) {
        this.feather$partialTicks = partialTicks;
    }

    @Override
    public float feather$getPartialTicks() {
        return this.feather$partialTicks;
    }
}
