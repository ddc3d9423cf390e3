/*
 * Plain mutable holder of two MotionState values and a scale.
 */
package net.selvotro.feather;

public class Pose {
    public MotionState targetPosition, anchorPosition;
    public float scale;
}
