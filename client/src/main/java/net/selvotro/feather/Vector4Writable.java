/*
 * Adds w write access and a four-component setter.
 */
package net.selvotro.feather;

public interface Vector4Writable extends Vector3Writable {
	void setW(float w);

	void set(float x, float y, float z, float w);
}
