/*
 * Adds read access to the z component.
 */
package net.selvotro.feather;

public interface Vector3Readable extends Vector2Readable {
	float getZ();
}
