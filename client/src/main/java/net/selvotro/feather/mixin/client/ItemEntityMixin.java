/*
 * Gives each class_1542 instance its own rotation through the Rotatable accessors, stored in
 * rotationVec. The vector setter stores the caller's reference itself, so later changes the caller
 * makes show through. The float setter builds a new vector instead.
 */
package net.selvotro.feather.mixin.client;

import net.selvotro.feather.Rotatable;
import net.selvotro.feather.Vector3f2;
import net.minecraft.class_1542;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

@Mixin(class_1542.class)
public abstract class ItemEntityMixin implements Rotatable {

    @Unique
    private Vector3f2 rotationVec = new Vector3f2(0f, 0f, 0f);

    @Override
    public Vector3f2 feather$getRotation() {
        return this.rotationVec;
    }

    @Override
    public void feather$setRotation(Vector3f2 rotation) {
        this.rotationVec = rotation;
    }

    @Override
    public void feather$setRotation(float x, float y, float z) {
        this.rotationVec = new Vector3f2(x, y, z);
    }

    @Override
    public void feather$addRotation(Vector3f2 rotation) {
        this.rotationVec.add(rotation);
    }

    @Override
    public void feather$addRotation(float x, float y, float z) {
        this.rotationVec.add(x, y, z);
    }
}
