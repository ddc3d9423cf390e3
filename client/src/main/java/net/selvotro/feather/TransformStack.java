package net.selvotro.feather;

import org.joml.Vector3f;

/**
 * A 2D transform stack with a depth: begin and end (or push and pop) save and restore the matrix
 * and the depth together; translate and scale apply to the top.
 */
public interface TransformStack {
    void begin();

    void end();

    default void push() {
        this.begin();
    }

    default void pop() {
        this.end();
    }

    void translate6(float x, float y);

    void scale5(float x, float y);

    /**
     * Resets the top matrix to identity; the depth is kept.
     */
    void setIdentity();

    default void translate(float x, float y) {
        this.translate6(x, y);
    }

    default void scale(float x, float y) {
        this.scale5(x, y);
    }

    int getDepth();

    void setDepth(int depth);

    default int getZ() {
        return this.getDepth();
    }

    /**
     * X and Y go through the top matrix; the depth is added to z.
     */
    Vector3f transformPoint(float x, float y, float z);
}
