/*
 * Immutable offset made of a translation and a rotation, applied to a matrix stack. The
 * translation goes first and a single combined rotation follows, so the rotation turns about the
 * already-shifted origin.
 */
package net.selvotro.feather;

import net.minecraft.class_4587;

import org.joml.Quaternionf;

public final class ModelTransform {

    private final float translateX;
    private final float translateY;
    private final float translateZ;
    private final float rotateX;
    private final float rotateY;
    private final float rotateZ;

    public ModelTransform(float translateX, float translateY, float translateZ, float rotateX, float rotateY, float rotateZ) {
        this.translateX = translateX;
        this.translateY = translateY;
        this.translateZ = translateZ;
        this.rotateX = rotateX;
        this.rotateY = rotateY;
        this.rotateZ = rotateZ;
    }

    public float getTranslateX() {
        return this.translateX;
    }

    public float getTranslateY() {
        return this.translateY;
    }

    public float getTranslateZ() {
        return this.translateZ;
    }

    public float getRotateX() {
        return this.rotateX;
    }

    public float getRotateY() {
        return this.rotateY;
    }

    public float getRotateZ() {
        return this.rotateZ;
    }

    /**
     * Example: translateY 8 shifts by 8/16 = 0.5 along y before any rotation.
     */
    public void apply(class_4587 matrixStack) {
        // Translation is given in model pixels (1/16 of a block)
        matrixStack.method_46416(this.translateX / 16, this.translateY / 16, this.translateZ / 16);
        // Skips the rotation when all three angles are zero. Otherwise the angles go straight to
        // JOML's rotationZYX, which takes radians and composes Z, then Y, then X.
        if (this.rotateX != 0 || this.rotateY != 0 || this.rotateZ != 0) {
            matrixStack.method_22907(new Quaternionf().rotationZYX(this.rotateZ, this.rotateY, this.rotateX));
        }
    }
}
