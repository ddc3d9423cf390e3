/*
 * Adapts the vanilla class_332 graphics object to ZLayerMatrixStack: translate, scale, rotate and
 * identity go straight to the 2D matrix stack from method_51448, while a separate integer stack
 * holds the current z layer. Matrix pushes are counted so that an unmatched pop is reported
 * through an assertion instead of reaching the vanilla stack. The z layer is not saved or restored
 * by pushMatrix and popMatrix. Instances come from a class_332 through the FeatherStackProvider
 * cast in of.
 */
package net.selvotro.feather;

import gg.telvavio.renderer.matrix.IMatrixScope;

import it.unimi.dsi.fastutil.ints.IntArrayList;

import net.minecraft.class_332;

import org.joml.Vector2f;
import org.joml.Vector3f;

/**
 * ZLayerMatrixStack which ties into the GuiGraphics API from vanilla
 */
public abstract class GraphicsMatrixStack implements ZLayerMatrixStack {
    private static final FeatherAssert ASSERT = Assertions.forName("VGuiMatrixStack");
    private final class_332 graphics;
    /**
     * Holds only the single entry pushed in the constructor; the z-layer methods rewrite that top
     * entry and matrix push or pop never changes it.
     */
    private final IntArrayList zStack = new IntArrayList();
    /**
     * Count of pushMatrix calls not yet popped, used to stop popMatrix from popping past the
     * matching pushes.
     */
    private int pushDepth = 0;

    public GraphicsMatrixStack(class_332 graphics) {
        this.graphics = graphics;
        this.zStack.push(0);
    }

    public static GraphicsMatrixStack of(class_332 graphics) {
        // The cast throws ClassCastException if graphics does not implement FeatherStackProvider.
        return ((FeatherStackProvider)graphics).feather$asFeatherStack();
    }

    @Override
    public IMatrixScope pushScope() {
        this.pushMatrix();
        // The returned scope's single method is popMatrix, which undoes this push.
        return this::popMatrix;
    }

    @Override
    public void translate(float x, float y) {
        this.graphics.method_51448().translate(x, y);
    }

    @Override
    public void scale(float x, float y) {
        this.graphics.method_51448().scale(x, y);
    }

    @Override
    public void rotate(float radians) {
        this.graphics.method_51448().rotate(radians);
    }

    @Override
    public void nextZLayer() {
        // peekInt(0) reads the top entry, the same element set writes at size minus 1, so layer 3
        // becomes 4.
        final int zVal = this.zStack.peekInt(0);
        this.zStack.set(this.zStack.size() - 1, zVal + 1);
    }

    @Override
    public void previousZLayer() {
        final int zVal = this.zStack.peekInt(0);
        this.zStack.set(this.zStack.size() - 1, zVal - 1);
    }

    @Override
    public void setZLayer(int zLayer) {
        this.zStack.set(this.zStack.size() - 1, zLayer);
    }

    @Override
    public int getZLayer() {
        return this.zStack.getInt(this.zStack.size() - 1);
    }

    @Override
    public Transform createTransform() {
        // Pairs the current matrix with the current z layer.
        return new Transform(this.graphics.method_51448(), this.getZLayer());
    }

    @Override
    public void setIdentity() {
        this.graphics.method_51448().identity();
    }

    @Override
    public void pushMatrix() {
        this.graphics.method_51448().pushMatrix();
        this.pushDepth++;
    }

    @Override
    public void popMatrix() {
        // An unmatched pop reports through the assertion helper and returns early, so pushDepth
        // never goes negative and the vanilla stack is untouched.
        if (this.pushDepth == 0) {
            ASSERT.fail("popMatrix without a matching pushMatrix");
            return;
        }

        this.pushDepth--;
        this.graphics.method_51448().popMatrix();
    }

    @Override
    public Vector3f transformPosition(float x, float y, float z) {
        final Vector2f vec2 = new Vector2f();
        // Only x and y go through the 2D matrix and z passes through as given: with a translation
        // of (10, 0), the point (1, 2, 5) becomes (11, 2, 5).
        this.graphics.method_51448().transformPosition(x, y, vec2);
        return new Vector3f(vec2.x, vec2.y, z);
    }

    public class_332 asVanilla() {
        return this.graphics;
    }
}
