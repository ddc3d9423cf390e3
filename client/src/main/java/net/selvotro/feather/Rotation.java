/*
 * Builds quaternion rotations about one axis from an angle in radians, with positive and negative
 * variants for X, Y and Z.
 */
package net.selvotro.feather;

import org.joml.Quaternionf;

/**
 * Creates rotations around an axis from an angle.
 */
@FunctionalInterface
public interface Rotation {

    Rotation ROTATION_X_NEGATIVE = angle -> new Quaternionf().rotationX(-angle);
    Rotation ROTATION_X = angle -> new Quaternionf().rotationX(angle);
    Rotation ROTATION_Y_NEGATIVE = angle -> new Quaternionf().rotationY(-angle);
    Rotation ROTATION_Y = angle -> new Quaternionf().rotationY(angle);
    Rotation ROTATION_Z_NEGATIVE = angle -> new Quaternionf().rotationZ(-angle);
    Rotation ROTATION_Z = angle -> new Quaternionf().rotationZ(angle);

    Quaternionf rotation(float angle);

    default Quaternionf rotateDegrees(float degrees) {
        // Converts degrees to radians with a float approximation of pi; e.g. 90 degrees gives
        // about 1.5708.
        return this.rotation(degrees * 3.1415927F / 180.0F);
    }

}
