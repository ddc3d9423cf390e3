/*
 * Keeps a stack of JOML matrices in an array. The slot at currentIndex is the active transform,
 * and translate5, scale4 and rotate change it in place. push copies the current top into the next
 * slot. pop only moves the index down, so Matrix4f objects left above the top are reused by later
 * pushes instead of being reallocated.
 */
package net.selvotro.feather;

import org.apache.logging.log4j.Logger;
import org.joml.Matrix4f;
import org.joml.Quaternionf;

public class MatrixStack {

    private static final Logger logger = DevLog.getLogger("FMatrixStack");
    private Matrix4f[] matrices;
    private int currentIndex;
    private final int growSize;

    public MatrixStack(int capacity, int growSize) {
        this.growSize = growSize;
        this.matrices = new Matrix4f[capacity];
        this.currentIndex = 0;
        this.matrices[currentIndex] = new Matrix4f();
    }

    public Matrix4f peek() {
        return this.matrices[currentIndex];
    }

    public void push() {
        this.currentIndex++;

        // The array grows by growSize slots. For example, with capacity 2 and growSize 4, the
        // second push reaches index 2 and the array becomes 6 long.
        if(this.currentIndex >= this.matrices.length) this.grow();
        if(matrices[currentIndex] == null) matrices[currentIndex] = new Matrix4f();
        matrices[currentIndex].set(matrices[currentIndex - 1]);
    }

    public void pop() {
        // Slot 0 is the base matrix and is never popped, so an extra pop only logs an error.
        if(this.currentIndex == 0) {
            logger.error("GL_STACK_UNDERFLOW. Matrix stack is already at its lowest point");
            return;
        }

        this.currentIndex--;
    }

    /**
     * The doubles are narrowed to float before translating, so precision beyond float is lost.
     */
    public void translateDouble(double x, double y, double z) {
        this.translate5(
                (float)x,
                (float)y,
                (float)z
        );
    }

    //translate
    public void translate5(float x, float y, float z) {
        this.matrices[currentIndex].translate(x,y,z);
    }

    //scale
    public void scale4(float x, float y, float z) {
        this.matrices[currentIndex].scale(x,y,z);
    }

    public void rotate(Quaternionf quaternion) {
        this.matrices[currentIndex].rotate(quaternion);
    }

    private void grow() {
        Matrix4f[] n = new Matrix4f[matrices.length + this.growSize];
        System.arraycopy(matrices, 0, n, 0, matrices.length);
        matrices = n;
    }

}
