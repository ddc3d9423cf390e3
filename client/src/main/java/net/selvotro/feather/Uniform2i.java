/*
 * Holds a two-int uniform uploaded with glUniform2i; setValues marks it dirty and applyUniform
 * marks it clean.
 */
package net.selvotro.feather;

import org.lwjgl.opengl.GL20;

public class Uniform2i extends AbstractUniform {
    private int x,y;

    public Uniform2i(String name) {
        super(name);
    }

    @Override
    public void copyFrom(AbstractUniform u) {
        Uniform2i y = (Uniform2i) u;
        setValues(y.x, y.y);
    }

    public void setValues(int x, int y) {
        this.x = x;
        this.y = y;
        markDirty();
    }
    @Override
    public void applyUniform(int location) {
        GL20.glUniform2i(location, this.x, this.y);
        markClean();
    }

    @Override
    protected int computeHash() {
        // The hash takes both components in order, so changing either one changes the input to
        // Functions.hashInts.
        return Functions.hashInts(this.x,this.y);
    }

    @Override
    public String toString() {
        return "FUniform2i{x=" + this.x + ", y=" + this.y + "}";
    }
}
