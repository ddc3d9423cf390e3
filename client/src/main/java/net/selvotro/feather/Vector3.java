/*
 * Declares squared and plain length and writing components into a FloatBuffer.
 */
package net.selvotro.feather;

import java.nio.FloatBuffer;

public interface Vector3 {
	float lengthSquared();

	float length();

	Vector writeTo(FloatBuffer buffer);
}
