package net.selvotro.feather;

/**
 * Holds motion values: position, velocity and direction.
 */
public class MotionState {

    public boolean enabled;
    public float scale = 1;
    public Vector2f2 position = new Vector2f2();
    public Vector2f2 velocity = new Vector2f2();
    public Vector2f2 direction = new Vector2f2();

    /**
     * Sets the direction vector from an angle in degrees.
     */
    public void setAngle(float degrees) {
        // Angle 0 points along negative y and 90 along positive x. A new vector replaces direction
        // instead of changing the old one.
        Vector2f2 heading = new Vector2f2();
        heading.x = (float) Math.cos(Math.toRadians(degrees - 90));
        heading.y = (float) Math.sin(Math.toRadians(degrees - 90));
        direction = heading;
    }
}
