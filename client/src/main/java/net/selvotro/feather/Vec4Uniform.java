/*
 * Four-float uniform uploaded with glUniform4f. The components start at 0 and change only through
 * setValue, which marks the uniform dirty and refreshes its hash.
 */
package net.selvotro.feather;

import org.lwjgl.opengl.GL20;

public class Vec4Uniform extends AbstractUniform {
    private float valueX;
    private float valueY;
    private float valueZ;
    private float valueW;

    public Vec4Uniform(String name) {
        super(name);
    }

    @Override
    public void copyFrom(AbstractUniform value) {
        // Routed through setValue, so a copy is marked dirty just like a direct write; an argument
        // of another subclass fails with ClassCastException.
        Vec4Uniform uniform = (Vec4Uniform) value;
        this.setValue(uniform.valueX, uniform.valueY, uniform.valueZ, uniform.valueW);
    }

    public void setValue(float x, float y, float z, float w) {
        this.valueX = x;
        this.valueY = y;
        this.valueZ = z;
        this.valueW = w;
        this.markDirty();
    }

    public void applyUniform(int location) {
        GL20.glUniform4f(location, this.valueX, this.valueY, this.valueZ, this.valueW);
        // Marked clean only after the upload, so isDirty keeps reporting values not yet sent.
        this.markClean();
    }

    @Override
    protected int computeHash() {
        return Functions.hashFloats(this.valueX, this.valueY, this.valueZ, this.valueW);
    }

    @Override
    public String toString() {
        return "FUniform4f{x=" + this.valueX + ", y=" + this.valueY + ", z=" + this.valueZ + ", w=" + this.valueW + "}";
    }
}
