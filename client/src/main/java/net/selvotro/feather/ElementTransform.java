package net.selvotro.feather;

import gg.telvavio.renderer.matrix.IWorldMatrixStack;

import org.joml.Quaternionf;

/**
 * Pivot (in model pixels) and rotation (in radians) of one player model part, copied from the
 * live part.
 */
public final class ElementTransform {
    private final float originX, originY, originZ;
    private final float rotationX, rotationY, rotationZ;

    public ElementTransform(float originX, float originY, float originZ, float rotationX, float rotationY, float rotationZ) {
        this.originX = originX; this.originY = originY; this.originZ = originZ;
        this.rotationX = rotationX; this.rotationY = rotationY; this.rotationZ = rotationZ;
    }

    public float getOriginX() { return originX; }
    public float getOriginY() { return originY; }
    public float getOriginZ() { return originZ; }
    public float getRotationX() { return rotationX; }
    public float getRotationY() { return rotationY; }
    public float getRotationZ() { return rotationZ; }

    /**
     * Moves the stack to the part's pivot (pixels to blocks) and turns it by the part's rotation,
     * Z then Y then X, as a model part does.
     */
    public void applyToStack(IWorldMatrixStack stack) {
        stack.translate(originX / 16.0F, originY / 16.0F, originZ / 16.0F);
        if (rotationX != 0.0F || rotationY != 0.0F || rotationZ != 0.0F) {
            stack.rotate(new Quaternionf().rotationZYX(rotationZ, rotationY, rotationX));
        }
    }
}
