package net.selvotro.feather;

import it.unimi.dsi.fastutil.ints.IntArrayList;

import org.joml.Matrix3x2fStack;
import org.joml.Matrix3x2fc;
import org.joml.Matrix4fc;
import org.joml.Vector2f;
import org.joml.Vector3f;

/**
 * A GUI transform stack of its own: a Matrix3x2f stack plus one depth per level. A new stack
 * starts at identity and depth 0.
 */
public class GuiMatrixStack implements TransformStack {
    private static final int MAX_DEPTH = 64;

    protected final Matrix3x2fStack matrixStack = new Matrix3x2fStack(MAX_DEPTH);
    private final IntArrayList savedDepths = new IntArrayList();
    private int depth;

    public GuiMatrixStack() {
    }

    /**
     * Keeps the x/y part and the x/y translation of the matrix; z terms are dropped.
     */
    public static GuiMatrixStack fromMatrix4f(Matrix4fc matrix) {
        GuiMatrixStack stack = new GuiMatrixStack();
        stack.matrixStack.set(matrix.m00(), matrix.m01(), matrix.m10(), matrix.m11(), matrix.m30(), matrix.m31());
        return stack;
    }

    /**
     * Starts from a copy of the given stack's top matrix.
     */
    public static GuiMatrixStack fromStack(Matrix3x2fc matrix) {
        GuiMatrixStack stack = new GuiMatrixStack();
        stack.matrixStack.set(matrix);
        return stack;
    }

    @Override
    public void begin() {
        this.matrixStack.pushMatrix();
        this.savedDepths.push(this.depth);
    }

    @Override
    public void end() {
        this.matrixStack.popMatrix();
        this.depth = this.savedDepths.popInt();
    }

    @Override
    public void translate6(float x, float y) {
        this.matrixStack.translate(x, y);
    }

    @Override
    public void scale5(float x, float y) {
        this.matrixStack.scale(x, y);
    }

    @Override
    public void setIdentity() {
        this.matrixStack.identity();
    }

    @Override
    public int getDepth() {
        return this.depth;
    }

    @Override
    public void setDepth(int depth) {
        this.depth = depth;
    }

    @Override
    public Vector3f transformPoint(float x, float y, float z) {
        Vector2f result = this.matrixStack.transformPosition(x, y, new Vector2f());
        return new Vector3f(result.x, result.y, z + this.depth);
    }

    public Matrix3x2fStack getMatrixStack() {
        return this.matrixStack;
    }
}
