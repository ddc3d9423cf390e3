/*
 * Gives each instance of the targeted class its own Rotation, starting at zero on all three axes,
 * and exposes it through RotationAccess so other code can read, replace or add to it.
 */
package net.selvotro.feather.mixin.client;

import net.selvotro.feather.Rotation;
import net.selvotro.feather.RotationAccess;
import net.minecraft.class_1542;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

@Mixin(class_1542.class)
public abstract class ItemEntityRotationMixin implements RotationAccess {

    @Unique private Rotation rotation = new Rotation(0, 0, 0);

    @Override
    public Rotation feather$getRotation() {
        return this.rotation;
    }

    @Override
    public void feather$setRotation(Rotation newRotation) {
        this.rotation = newRotation;
    }

    @Override
    public void feather$setRotation(float x, float y, float z) {
        this.rotation = new Rotation(x, y, z);
    }

    @Override
    public void feather$addRotation(Rotation rotation) {
        // Changes the existing object in place, so anyone holding the result of
        // feather$getRotation sees the new value; the setters instead swap in another object.
        this.rotation.add(rotation);
    }

    @Override
    public void feather$addRotation(float x, float y, float z) {
        this.rotation.add(x, y, z);
    }
}
