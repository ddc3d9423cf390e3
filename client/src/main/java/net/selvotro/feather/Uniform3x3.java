/*
 * Keeps a 3x3 float matrix in a nine-float buffer, starting from newMatrix3f's matrix, and uploads
 * it untransposed with glUniformMatrix3fv.
 */
package net.selvotro.feather;

import java.nio.FloatBuffer;

import org.joml.Matrix3f;
import org.lwjgl.opengl.GL20;

public class Uniform3x3 extends AbstractUniform {

    private final FloatBuffer buffer = BufferUtil.createFloatBuffer(9);

    public Uniform3x3(String name) {
        super(name);

        Matrix3f m0 = MatrixUtils.MatrixAccessors.newMatrix3f();
        setMatrix(m0);
    }

    @Override
    public void copyFrom(AbstractUniform u) {
        Uniform3x3 y = (Uniform3x3) u;
        // Both buffers are rewound so that the relative bulk put copies all nine floats from the
        // start of the source into the start of this buffer.
        y.buffer.rewind();
        this.buffer.rewind();
        this.buffer.put(y.buffer);
        markDirty();
    }

    public void setMatrix(Matrix3f m) {
        this.buffer.rewind();
        m.get(this.buffer);
        markDirty();
    }

    @Override
    public void applyUniform(int location) {
        this.buffer.rewind();
        GL20.glUniformMatrix3fv(location, false, this.buffer);
        markClean();
    }

    @Override
    protected int computeHash() {
        int h = 1;
        // Reads by absolute index over the full capacity, so the hash covers all nine floats
        // whatever the buffer's position is; starting from h = 1, each step computes h = 31*h +
        // hash.
        for (int i = 0; i < this.buffer.capacity(); i++) {
            h = 31 * h + Float.hashCode(this.buffer.get(i));
        }
        return h;
    }

    @Override
    public Matrix4Uniform clone() {
        Matrix4Uniform clone = new Matrix4Uniform(this.uniformName);
        clone.copyFrom(this);
        return clone;
    }

    @Override
    public String toString() {
        return MathUtils.formatMatrix(this.buffer, 3, 3, 1);
    }
}
