/*
 * Mutable pose holder with public head, body and rightArm vectors, a visible flag and a scale;
 * setDirection is the only method that changes a vector.
 */
package net.selvotro.feather;

public class PlayerModelPose {

    public Vector2f2 head;

    public Vector2f2 body;

    public Vector2f2 rightArm;

    public boolean visible;

    /**
     * Scale starts at 1 while visible starts false, so a new pose is hidden until the flag is set.
     */
    public float scale = 1F;

    public PlayerModelPose() {
        this.head = new Vector2f2();
        this.body = new Vector2f2();
        this.rightArm = new Vector2f2();
    }

    /**
     * Replaces rightArm with a new unit vector at angleDegrees minus 90; 90 gives (1, 0) and 0
     * gives (0, -1).
     */
    public void setDirection(float angleDegrees) {
        Vector2f2 direction = new Vector2f2();
        direction.x = (float) Math.cos(Math.toRadians(angleDegrees - 90F));
        direction.y = (float) Math.sin(Math.toRadians(angleDegrees - 90F));
        this.rightArm = direction;
    }
}
