/*
 * Adds an entity reference and a partial-tick value to class_10017 through EntityHolder.
 * HumanoidLayerTransformMixin reads both during submit. Until the setters run, the entity is null
 * and partialTicks is 0.
 */
package net.selvotro.feather.mixin.client;

import net.selvotro.feather.EntityHolder;
import net.minecraft.class_10017;
import net.minecraft.class_1297;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

@Mixin(class_10017.class)
public class RenderStateMixin implements EntityHolder {

    @Unique
    private class_1297 entity;
    @Unique
    private float partialTicks;

    @Override
    public void feather$setEntity(class_1297 entity) {
        this.entity = entity;
    }

    @Override
    public class_1297 feather$getEntity() {
        return this.entity;
    }

    @Override
    public void feather$setPartialTicks(float partialTicks) {
        this.partialTicks = partialTicks;
    }

    @Override
    public float feather$getPartialTicks() {
        return this.partialTicks;
    }

}
