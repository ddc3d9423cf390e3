/*
 * Holds a 4x4 matrix uniform in a 16-float buffer. Every write marks it dirty, and an upload with
 * glUniformMatrix4fv marks it clean. Each method rewinds the buffer first, because relative puts
 * leave its position at the end.
 */
package net.selvotro.feather;

import java.nio.FloatBuffer;

import org.joml.Matrix4fc;
import org.lwjgl.opengl.GL20;

public class Matrix4Uniform extends AbstractUniform {
    private final FloatBuffer buffer;

    public Matrix4Uniform(String name) {
        super(name);
        this.buffer = BufferUtil.createFloatBuffer(16);
        // Starts from the matrix that newMatrix4f returns, so the uniform has a value before the
        // first setMatrix.
        Matrix4fc identityMatrix = MatrixUtils.MatrixAccessors.newMatrix4f();
        this.setMatrix(identityMatrix);
    }

    @Override
    public void copyFrom(AbstractUniform value) {
        Matrix4Uniform uniform = (Matrix4Uniform) value;
        uniform.buffer.rewind();
        this.buffer.rewind();
        this.buffer.put(uniform.buffer);
        this.markDirty();
    }

    public void setMatrix(Matrix4fc matrix4f) {
        this.buffer.rewind();
        matrix4f.get(this.buffer);
        this.markDirty();
    }

    public void applyUniform(int location) {
        this.buffer.rewind();
        // JOML's get writes column-major order, which matches a transpose flag of false.
        GL20.glUniformMatrix4fv(location, false, this.buffer);
        this.markClean();
    }

    @Override
    protected int computeHash() {
        int result = 1;
        // Absolute get(i) reads all 16 floats whatever the buffer's position is.
        for (int i = 0; i < this.buffer.capacity(); i++) {
            result = 31 * result + Float.hashCode(this.buffer.get(i));
        }
        return result;
    }

    @Override
    public Matrix4Uniform clone() {
        // Built fresh rather than through AbstractUniform.clone, so the copy gets its own buffer
        // instead of sharing this one.
        Matrix4Uniform clone = new Matrix4Uniform(this.uniformName);
        clone.copyFrom(this);
        return clone;
    }

    @Override
    public String toString() {
        return MathUtils.formatMatrix(this.buffer, 4, 4, 1);
    }
}
