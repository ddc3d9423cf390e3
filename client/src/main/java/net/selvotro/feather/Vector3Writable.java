/*
 * Adds z write access and a three-component setter.
 */
package net.selvotro.feather;

public interface Vector3Writable extends Vector2Writable {
	void setZ(float z);

	void set(float x, float y, float z);
}
