/*
 * Holds one int uniform value, marks it dirty on each set, and marks it clean after glUniform1i
 * uploads it to the given location.
 */
package net.selvotro.feather;

import org.lwjgl.opengl.GL20;

public class Uniform1i extends AbstractUniform {
    private int value;

    public Uniform1i(String name) {
        super(name);
    }

    @Override
    public void copyFrom(AbstractUniform u) {
        setValue(((Uniform1i) u).value);
    }

    public void setValue(int i) {
        this.value = i;
        markDirty();
    }

    @Override
    public void applyUniform(int location) {
        // glUniform1i writes to the program currently in use, so that program must be bound before
        // this call.
        GL20.glUniform1i(location, this.value);
        markClean();
    }

    @Override
    protected int computeHash() {
        return Integer.hashCode(this.value);
    }

    @Override
    public String toString() {
        return "FUniform1i{x=" + this.value + "}";
    }

}
