/*
 * Holds one float uniform value, marks it dirty on each set, and uploads it with glUniform1f when
 * applied, after which it is marked clean.
 */
package net.selvotro.feather;

import org.lwjgl.opengl.GL20;

public class Uniform1f extends AbstractUniform {
    private float value;

    public Uniform1f(String name) {
        super(name);
    }

    @Override
    public void copyFrom(AbstractUniform u) {
        // Throws ClassCastException unless u is a Uniform1f.
        setValue(((Uniform1f) u).value);
    }

    public void setValue(float value) {
        this.value = value;
        markDirty();
    }

    @Override
    public void applyUniform(int location) {
        GL20.glUniform1f(location, this.value);
        markClean();
    }

    @Override
    protected int computeHash() {
        return Float.hashCode(this.value);
    }

    @Override
    public String toString() {
        return "FUniform1f{x=" + this.value + "}";
    }
}
