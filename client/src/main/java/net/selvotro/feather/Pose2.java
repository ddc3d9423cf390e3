package net.selvotro.feather;

/**
 * Offset and rotation of one wing: x and y in pixels (16 per block), rotations in degrees.
 */
public class Pose2 {
    public final double x;
    public final double y;
    public final double xRotation;
    public final double yRotation;
    public final double zRotation;

    public Pose2(double x, double y, double xRotation, double yRotation, double zRotation) {
        this.x = x;
        this.y = y;
        this.xRotation = xRotation;
        this.yRotation = yRotation;
        this.zRotation = zRotation;
    }
}
