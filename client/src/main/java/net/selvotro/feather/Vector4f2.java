/*
 * Mutable four-component float vector with public fields. Instance operations such as scale, add
 * and negateInPlace change this object and return it for chaining. Static operations and
 * negate/normalize write into an optional destination and allocate a new vector when it is null.
 * load and writeTo move components to and from a FloatBuffer in x, y, z, w order.
 */
package net.selvotro.feather;

import java.io.Serializable;
import java.nio.FloatBuffer;

public class Vector4f2 extends Vector implements Serializable, Vector4Readable, Vector4Writable {
	private static final long serialVersionUID = 1L;

	/**
	 * The fields are public so the static helpers and callers can read them without getters.
	 */
	public float x, y, z, w;

	public Vector4f2() {
		super();
	}

	public Vector4f2(Vector4Readable src) {
		copyFrom(src);
	}

	public Vector4f2(float x, float y, float z, float w) {
		set(x, y, z, w);
	}

	/**
	 * Leaves z and w unchanged.
	 */
	public void setXY(float x, float y) {
		this.x = x;
		this.y = y;
	}

	@Override
	public void set(float x, float y, float z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	@Override
	public void set(float x, float y, float z, float w) {
		this.x = x;
		this.y = y;
		this.z = z;
		this.w = w;
	}

	public Vector4f2 copyFrom(Vector4Readable src) {
		this.x = src.getX();
		this.y = src.getY();
		this.z = src.getZ();
		this.w = src.getW();
		return this;
	}

	@Override
	public float lengthSquared() {
		// Example: (1, 2, 2, 0) gives 1 + 4 + 4 + 0 = 9.
		return this.x * this.x + this.y * this.y + this.z * this.z + this.w * this.w;
	}

	public Vector4f2 add(float x, float y, float z, float w) {
		this.x += x;
		this.y += y;
		this.z += z;
		this.w += w;
		return this;
	}

	/**
	 * dest may be left or right itself, because all four sums are evaluated as arguments before
	 * set() writes any field.
	 */
	public static Vector4f2 add(Vector4f2 left, Vector4f2 right, Vector4f2 dest) {
		if (dest == null) {
			return new Vector4f2(left.x + right.x, left.y + right.y, left.z + right.z,
					left.w + right.w);
		} else {
			dest.set(left.x + right.x, left.y + right.y, left.z + right.z, left.w + right.w);
			return dest;
		}
	}

	public static Vector4f2 subtract(Vector4f2 left, Vector4f2 right, Vector4f2 dest) {
		if (dest == null) {
			return new Vector4f2(left.x - right.x, left.y - right.y, left.z - right.z,
					left.w - right.w);
		} else {
			dest.set(left.x - right.x, left.y - right.y, left.z - right.z, left.w - right.w);
			return dest;
		}
	}

	@Override
	public Vector negateInPlace() {
		this.x = -x;
		this.y = -y;
		this.z = -z;
		this.w = -w;
		return this;
	}

	/**
	 * dest may be this, since each component is read once and written back independently.
	 */
	public Vector4f2 negate(Vector4f2 dest) {
		if (dest == null) {
			dest = new Vector4f2();
		}
		dest.x = -x;
		dest.y = -y;
		dest.z = -z;
		dest.w = -w;
		return dest;
	}

	public Vector4f2 normalize(Vector4f2 dest) {
		// The length is computed once before any write, so normalizing into this works. If
		// length() returns 0, the float division gives NaN components.
		float l = length();

		if (dest == null) {
			dest = new Vector4f2(x / l, y / l, z / l, w / l);
		} else {
			dest.set(x / l, y / l, z / l, w / l);
		}

		return dest;
	}

	public static float dot(Vector4f2 left, Vector4f2 right) {
		return left.x * right.x + left.y * right.y + left.z * right.z + left.w * right.w;
	}

	public static float angle(Vector4f2 a, Vector4f2 b) {
		float dls = dot(a, b) / (a.length() * b.length());
		// Rounding can push the cosine slightly outside [-1, 1], for example 1.0000001 for
		// parallel vectors, where acos would return NaN. Clamping keeps the result in [0, π]
		// radians.
		if (dls < -1.0f) {
			dls = -1.0f;
		} else {
			if (dls > 1.0f) {
				dls = 1.0f;
			}
		}

		return (float) Math.acos(dls);
	}

	@Override
	public Vector load(FloatBuffer buf) {
		// Reads four floats from the buffer's current position and advances it. Fewer than four
		// remaining floats cause a BufferUnderflowException.
		x = buf.get();
		y = buf.get();
		z = buf.get();
		w = buf.get();
		return this;
	}

	@Override
	public Vector scale(float p) {
		this.x *= p;
		this.y *= p;
		this.z *= p;
		this.w *= p;
		return this;
	}

	@Override
	public Vector writeTo(FloatBuffer buf) {
		// Writes in the same order load reads, so writeTo followed by load restores the vector.
		// Fewer than four free slots cause a BufferOverflowException.
		buf.put(x);
		buf.put(y);
		buf.put(z);
		buf.put(w);
		return this;
	}

	@Override
	public String toString() {
		return "Vector4f: " + x + " " + y + " " + z + " " + w;
	}

	@Override
	public final float getX() {
		return x;
	}

	@Override
	public final float getY() {
		return y;
	}

	@Override
	public final void setX(float x) {
		this.x = x;
	}

	@Override
	public final void setY(float y) {
		this.y = y;
	}

	@Override
	public void setZ(float z) {
		this.z = z;
	}

	@Override
	public float getZ() {
		return z;
	}

	@Override
	public void setW(float w) {
		this.w = w;
	}

	@Override
	public float getW() {
		return w;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Exact class match, so a subclass instance never equals a Vector4f2.
		if (getClass() != obj.getClass())
			return false;
		Vector4f2 other = (Vector4f2) obj;

		// Uses float ==, so -0.0 equals 0.0, and a component that is NaN makes two distinct
		// instances unequal.
		return (x == other.x && y == other.y && z == other.z && w == other.w);
	}
}
