/*
 * Gives every class_1542 instance its own rotation vector through EntityItemRotation, starting at
 * zero on each axis. Getters and setters read and replace the field, while the add methods act on
 * the vector currently held.
 */
package net.selvotro.feather.mixin.client;

import net.selvotro.feather.EntityItemRotation;
import net.selvotro.feather.Vector3;
import net.minecraft.class_1542;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

@Mixin(value={class_1542.class})
public abstract class ItemEntityRotationMixin implements EntityItemRotation {

    @Unique private Vector3 rotation = new Vector3(0.0f, 0.0f, 0.0f);

    @Override
    public Vector3 feather$getRotation() {
        return this.rotation;
    }

    @Override
    public void feather$setRotation(Vector3 rotation) {
        // Keeps the passed Vector3 instance rather than a copy, so the caller and this entity
        // share the same object.
        this.rotation = rotation;
    }

    @Override
    public void feather$setRotation(float x, float y, float z) {
        this.rotation = new Vector3(x, y, z);
    }

    @Override
    public void feather$addRotation(Vector3 rotation) {
        this.rotation.add(rotation);
    }

    @Override
    public void feather$addRotation(float x, float y, float z) {
        this.rotation.addComponents(x, y, z);
    }
}
