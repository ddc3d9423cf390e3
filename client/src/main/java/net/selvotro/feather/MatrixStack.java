/*
 * Stack of 4x4 matrices kept in a growable array, where depth indexes the current top and
 * transforms always modify that top matrix.
 */
package net.selvotro.feather;

import org.apache.logging.log4j.Logger;
import org.joml.Matrix4f;
import org.joml.Quaternionf;

/**
 * A class which keeps track of the matrix stack
 */
public class MatrixStack {

    private static final Logger LOGGER = LoggerFactory2.createAllLevelLogger("FMatrixStack");

    private Matrix4f[] matrices;
    private int depth;
    private final int growthFactor;

    /**
     * initialBufferSize must be at least 1 because slot 0 is filled immediately; growthFactor must
     * be positive so that grow actually adds room.
     */
    public MatrixStack(int initialBufferSize, int growthFactor) {
        this.growthFactor = growthFactor;

        matrices = new Matrix4f[initialBufferSize];

        depth = 0;
        matrices[0] = new Matrix4f(); // Initialize with an identity matrix
    }

    public Matrix4f peek() {
        return matrices[depth];
    }

    /**
     * Slots above the top are kept after pop and reused, so push copies the parent into an
     * existing matrix rather than allocating each time.
     */
    public void push() {
        depth++;
        if (depth >= matrices.length) {
            grow();
        }

        if (matrices[depth] == null) {
            matrices[depth] = new Matrix4f();
        }

        matrices[depth].set(matrices[depth - 1]);
    }

    /**
     * Popping at depth 0 only logs an error and leaves the identity base in place.
     */
    public void pop() {
        if (depth == 0) {
            LOGGER.error("GL_STACK_UNDERFLOW. Matrix stack is already at its lowest point");
            return;
        }
        depth--;
    }

    public void translate(double x, double y, double z) {
        this.translate((float) x, (float) y, (float) z);
    }

    public void translate(float x, float y, float z) {
        matrices[depth].translate(x, y, z);
    }

    public void scale(float x, float y, float z) {
        matrices[depth].scale(x, y, z);
    }

    public void rotate(Quaternionf quaternion) {
        matrices[depth].rotate(quaternion);
    }

    /**
     * Grows linearly: a capacity of 4 with a growth factor of 2 becomes 6, then 8.
     */
    private void grow() {
        int newCapacity = matrices.length + growthFactor;
        Matrix4f[] newBuffer = new Matrix4f[newCapacity];
        System.arraycopy(matrices, 0, newBuffer, 0, matrices.length);
        matrices = newBuffer;
    }
}
