package net.selvotro.feather;

/**
 * Plain mutable holder; the poses start null and progress starts at 0.
 */
public class Transition2 {
	public PlayerModelPose startPos;
	public PlayerModelPose endPos;
	public float progress;

}
