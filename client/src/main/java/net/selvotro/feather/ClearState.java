/*
 * Collects the parameters of one clear in a fluent builder: every setter stores values, raises or
 * drops flags and returns this, so calls chain as in new ClearState().setColor(r, g, b, a).
 * Readers check the flags before they use the values. Float color and int color each keep a 'set'
 * flag and an 'enabled' flag, and the stencil has one flag. The mask flag can only be turned on.
 * Depth stays at 1 because no method changes it.
 */
package net.selvotro.feather;

public class ClearState {
    private boolean colorSet = false;
    private final float[] floatColor = new float[4];
    private boolean floatColorEnabled = false;
    private float depth = 1;
    private boolean stencilSet = false;
    private int stencil = 0;
    private boolean intColorSet = false;
    private boolean intColorEnabled = false;
    private final int[] intColor = new int[4];
    private boolean maskEnabled = false;

    public ClearState() {
    }

    /**
     * Copies one value into all four channels, alpha included: 0.5 gives (0.5, 0.5, 0.5, 0.5).
     */
    public ClearState setUniformColor(final float color) {
        return setColor(color, color, color, color);
    }

    public ClearState setColor(final float r, final float g, final float b, final float a) {
        this.colorSet = true;
        this.floatColorEnabled = true;
        this.floatColor[0] = r;
        this.floatColor[1] = g;
        this.floatColor[2] = b;
        this.floatColor[3] = a;
        return this;
    }

    /**
     * Drops both float color flags but leaves the four stored components in floatColor, so
     * getFloatColor still returns the last values set.
     */
    public ClearState clearFloatColor() {
        this.colorSet = false;
        this.floatColorEnabled = false;
        return this;
    }

    public ClearState setStencil(final int stencil) {
        this.stencilSet = true;
        this.stencil = stencil;
        return this;
    }

    /**
     * Raises both int color flags without touching intColor, which holds zeros until setIntColor
     * writes it.
     */
    public ClearState enableIntColor() {
        this.intColorSet = true;
        this.intColorEnabled = true;
        return this;
    }

    /**
     * Stores the components and raises intColorSet while leaving intColorEnabled false; only
     * enableIntColor raises the enabled flag.
     */
    public ClearState setIntColor(final int r, final int g, final int b, final int a) {
        this.intColorSet = true;
        this.intColorEnabled = false;
        this.intColor[0] = r;
        this.intColor[1] = g;
        this.intColor[2] = b;
        this.intColor[3] = a;
        return this;
    }

    /**
     * Lowers intColorSet only; intColorEnabled and the stored components keep their values.
     */
    public ClearState disableIntColor() {
        this.intColorSet = false;
        return this;
    }

    public ClearState enableMask() {
        this.maskEnabled = true;
        return this;
    }

    public boolean isFloatColorSet() {
        return this.colorSet;
    }

    /**
     * Returns the internal array itself, so writes by the caller change this state.
     */
    public float[] getFloatColor() {
        return this.floatColor;
    }

    public boolean isFloatColorEnabled() {
        return this.floatColorEnabled;
    }

    public float getDepth() {
        return this.depth;
    }

    public boolean isStencilSet() {
        return this.stencilSet;
    }

    public int getStencil() {
        return this.stencil;
    }

    public boolean isIntColorSet() {
        return this.intColorSet;
    }

    public boolean isIntColorEnabled() {
        return this.intColorEnabled;
    }

    /**
     * Like getFloatColor, hands out the live internal array.
     */
    public int[] getIntColor() {
        return this.intColor;
    }

    public boolean isMaskEnabled() {
        return this.maskEnabled;
    }
}
