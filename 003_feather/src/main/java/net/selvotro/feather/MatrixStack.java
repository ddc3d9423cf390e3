/*
 * Stack of 4x4 matrices stored in an array, with index marking the top. Push copies the top into
 * the next slot, reusing matrices allocated earlier and widening the array by growSize when full.
 * Pop only moves the index down. All transforms act on the top matrix. The constructor writes slot
 * 0, so initialCapacity must be at least 1.
 */
package net.selvotro.feather;

import org.joml.Matrix4f;
import org.joml.Quaternionf;

/**
 * Minimal growable matrix stack.
 */
public class MatrixStack {

    private Matrix4f[] matrices;
    private int index;
    private final int growSize;

    public MatrixStack(int initialCapacity, int growSize) {
        this.growSize = growSize;
        this.matrices = new Matrix4f[initialCapacity];
        this.index = 0;
        this.matrices[0] = new Matrix4f();
    }

    public Matrix4f peek() {
        return this.matrices[this.index];
    }

    public void push() {
        this.index++;

        if (this.index >= this.matrices.length) {
            this.grow();
        }

        // Slots survive pops, so each slot is allocated only on its first push and reused after
        // that.
        if (this.matrices[this.index] == null) {
            this.matrices[this.index] = new Matrix4f();
        }

        // Copying the parent makes the new level start from the pushed state.
        this.matrices[this.index].set(this.matrices[this.index - 1]);
    }

    public void pop() {
        // At the bottom level, pop logs an error and keeps the base matrix instead of throwing.
        if (this.index == 0) {
            FeatherLog.logger.error("FMatrixStack", "GL_STACK_UNDERFLOW. Matrix stack is already at its lowest point");

            return;
        }

        this.index--;
    }

    public void translate(double x, double y, double z) {
        this.translate((float) x, (float) y, (float) z);
    }

    public void translate(float x, float y, float z) {
        this.matrices[this.index].translate(x, y, z);
    }

    public void scale(float x, float y, float z) {
        this.matrices[this.index].scale(x, y, z);
    }

    public void rotate(Quaternionf quat) {
        this.matrices[this.index].rotate(quat);
    }

    private void grow() {
        // New slots start null and are filled by push. For example, capacity 4 with growSize 4
        // becomes 8 on the fifth push.
        Matrix4f[] newMatrices = new Matrix4f[this.matrices.length + this.growSize];
        System.arraycopy(this.matrices, 0, newMatrices, 0, this.matrices.length);
        this.matrices = newMatrices;
    }

}
