/*
 * Holds a three-float uniform that setValues marks dirty and applyUniform uploads with glUniform3f
 * and marks clean.
 */
package net.selvotro.feather;

import org.lwjgl.opengl.GL20;

public class Uniform3f extends AbstractUniform {
    private float x,y,z;

    public Uniform3f(String name) {
        super(name);
    }

    @Override
    public void copyFrom(AbstractUniform u) {
        // Fails with ClassCastException for any other uniform type; all three components are
        // copied in one setValues call, which marks the copy dirty once.
        Uniform3f y = (Uniform3f) u;
        setValues(y.x, y.y, y.z);
    }

    public void setValues(float x, float y,float z) {
        this.x = x;
        this.y = y;
        this.z = z;
        markDirty();
    }

    @Override
    public void applyUniform(int location) {
        GL20.glUniform3f(location, this.x, this.y, this.z);
        markClean();
    }

    @Override
    protected int computeHash() {
        return Functions.hashFloats(this.x,this.y,this.z);
    }

    @Override
    public String toString() {
        return "FUniform3f{x=" + this.x + ", y=" + this.y + ", z=" + this.z + "}";
    }

}
