package net.selvotro.feather;

import java.nio.FloatBuffer;

/**
 * Base of the mutable float vectors: subclasses give the squared length and the per-component
 * operations, the length is derived from it.
 */
public abstract class Vector implements Vector3 {

	protected Vector() {
	}

	@Override
	public final float length() {
		return (float) Math.sqrt(lengthSquared());
	}

	@Override
	public abstract float lengthSquared();

	public abstract Vector load(FloatBuffer buf);

	public abstract Vector negateInPlace();

	public abstract Vector scale(float scale);

	@Override
	public abstract Vector writeTo(FloatBuffer buf);
}
