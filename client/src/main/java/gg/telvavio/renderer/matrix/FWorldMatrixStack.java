package gg.telvavio.renderer.matrix;

import java.util.ArrayList;
import java.util.List;

import org.joml.Matrix4f;
import org.joml.Matrix4fc;
import org.joml.Quaternionfc;
import org.joml.Vector3f;

/**
 * A world matrix stack that owns its entries. It starts with one identity entry, and the bottom
 * entry is never popped. Popped entries are kept and reused by later pushes.
 */
public class FWorldMatrixStack implements IWorldMatrixStack {
    private final List<FWorldPose> entries;
    /** Index of the top entry. */
    private int top;

    public FWorldMatrixStack() {
        this(8);
    }

    /**
     * Sizes the stack for the given number of levels; deeper pushes grow it.
     */
    public FWorldMatrixStack(int capacity) {
        this.entries = new ArrayList<>(Math.max(1, capacity));
        this.entries.add(new FWorldPose());
    }

    private FWorldPose current() {
        return this.entries.get(this.top);
    }

    @Override
    public IMatrixScope pushScope() {
        this.pushMatrix();
        return this::popMatrix;
    }

    @Override
    public void pushMatrix() {
        FWorldPose below = this.current();
        this.top++;
        if (this.top == this.entries.size()) {
            this.entries.add(new FWorldPose(below.pose(), below.normal()));
        } else {
            this.entries.get(this.top).set(below);
        }
    }

    @Override
    public void popMatrix() {
        if (this.top == 0) {
            throw new IllegalStateException("popMatrix without a matching pushMatrix");
        }
        this.top--;
    }

    /**
     * Drops every pushed level and resets the bottom entry to the identity.
     */
    public void clear() {
        this.top = 0;
        this.current().setIdentity();
    }

    @Override
    public void setIdentity() {
        this.current().setIdentity();
    }

    @Override
    public void translate(float x, float y, float z) {
        this.current().translate(x, y, z);
    }

    @Override
    public void rotate(float angle, float x, float y, float z) {
        this.current().rotate(angle, x, y, z);
    }

    @Override
    public void rotate(Quaternionfc quaternion) {
        this.current().rotate(quaternion);
    }

    @Override
    public void scale(float x, float y, float z) {
        this.current().scale(x, y, z);
    }

    @Override
    public void multiply(Matrix4fc matrix) {
        this.current().mulPose(matrix);
    }

    @Override
    public void set(IWorldPose pose) {
        this.current().set(pose);
    }

    @Override
    public Matrix4f last() {
        return this.current().pose();
    }

    /**
     * The live top entry: later changes to the stack show through it.
     */
    @Override
    public IWorldPose lastPose() {
        return this.current();
    }

    @Override
    public Vector3f transformPosition(float x, float y, float z) {
        return this.current().pose().transformPosition(x, y, z, new Vector3f());
    }
}
