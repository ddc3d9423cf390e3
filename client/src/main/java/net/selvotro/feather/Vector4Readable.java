/*
 * Adds read access to the w component.
 */
package net.selvotro.feather;

public interface Vector4Readable extends Vector3Readable {
	float getW();
}
