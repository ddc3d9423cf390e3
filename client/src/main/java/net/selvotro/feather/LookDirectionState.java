/*
 * Public mutable state: visibility, scale (default 1), position, velocity and look direction
 * vectors.
 */
package net.selvotro.feather;

public class LookDirectionState {

	public boolean visible;
	public float scale = 1.0f;
	public Vector2f2 position = new Vector2f2();
	public Vector2f2 velocity = new Vector2f2();
	public Vector2f2 lookDirection = new Vector2f2();
	
	/**
	 * Subtracting 90 degrees makes an angle of 0 give (0, -1) and an angle of 90 give (1, 0).
	 */
	public void setLookAngle(float angle) {
		Vector2f2 direction = new Vector2f2();
		direction.x = (float) Math.cos(Math.toRadians(angle - 90));
		direction.y = (float) Math.sin(Math.toRadians(angle - 90));
		lookDirection = direction;
	}
}
