/*
 * Holds a toggle, scale, position, velocity and unit direction vector.
 */
package net.selvotro.feather;

public class DirectionState {
    public boolean enabled;
    public float scale = 1;
    public Vector2f2 position = new Vector2f2();
    public Vector2f2 velocity = new Vector2f2();
    public Vector2f2 direction = new Vector2f2();

    /**
     * Takes the angle in degrees, with 0 pointing to -y: 0 gives (0, -1) and 90 gives (1, 0). A
     * new vector replaces the old one.
     */
    public void setDirection(float angle) {
        Vector2f2 direction = new Vector2f2();

        direction.x = (float) Math.cos(Math.toRadians(angle - 90));
        direction.y = (float) Math.sin(Math.toRadians(angle - 90));

        this.direction = direction;
    }
}
