package net.selvotro.feather;

import java.nio.FloatBuffer;

/**
 * Base of the small float matrices (Matrix2, Matrix3): each reads and writes itself in row or
 * column order and returns itself from the in-place operations.
 */
public abstract class Matrix {

    protected Matrix() {
    }

    public abstract Matrix readRowMajor(FloatBuffer buf);

    public abstract Matrix readColumnMajor(FloatBuffer buf);

    public abstract Matrix writeRowMajor(FloatBuffer buf);

    public abstract Matrix writeColumnMajor(FloatBuffer buf);

    public abstract Matrix transposeTo();

    public abstract Matrix invert();

    public abstract Matrix negate();

    public abstract Matrix setIdentity();

    public abstract Matrix setZero();

    public abstract float determinant();
}
