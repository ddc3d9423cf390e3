/*
 * Holds a left and a right Pose2 reference in final public fields.
 */
package net.selvotro.feather;

public class Pair3 {
    public final Pose2 left;
    public final Pose2 right;

    public Pair3(Pose2 left, Pose2 right) {
        this.left = left;
        this.right = right;
    }
}
