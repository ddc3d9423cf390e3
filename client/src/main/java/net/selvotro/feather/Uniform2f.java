/*
 * Holds a two-float uniform that is set as a pair and uploaded in one glUniform2f call; setting
 * marks it dirty and applying marks it clean.
 */
package net.selvotro.feather;

import org.lwjgl.opengl.GL20;

public class Uniform2f extends AbstractUniform {
    private float x,y;

    public Uniform2f(String name) {
        super(name);
    }

    @Override
    public void copyFrom(AbstractUniform u) {
        // Local y is the source uniform; both of its components go through setValues, so the copy
        // ends up marked dirty.
        Uniform2f y = (Uniform2f) u;
        setValues(y.x, y.y);
    }

    public void setValues(float x, float y) {
        this.x = x;
        this.y = y;
        markDirty();
    }
    @Override
    public void applyUniform(int location) {
        GL20.glUniform2f(location, this.x, this.y);
        markClean();
    }

    @Override
    protected int computeHash() {
        return Functions.hashFloats(this.x,this.y);
    }

    @Override
    public String toString() {
        return "FUniform2f{x=" + this.x + ", y=" + this.y + "}";
    }
}
