/*
 * Base for a named shader uniform that can copy another uniform of its own kind and upload itself
 * to a given location, with dirty tracking and hash caching inherited from DirtyTrackable.
 */
package net.selvotro.feather;

public abstract class AbstractUniform extends DirtyTrackable implements Cloneable {
    protected final String uniformName;
    protected boolean enabled = true;

    protected AbstractUniform(String name) {
        this.uniformName = name;
    }

    public abstract void copyFrom(AbstractUniform uniform);

    public abstract void applyUniform(int location);

    public String getName() {
        return this.uniformName;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Object.clone copies fields shallowly, so reference fields stay shared unless a subclass
     * overrides this, as Matrix4Uniform does. markDirty then flags the copy and recomputes its
     * cached hash.
     */
    public AbstractUniform clone() {
        try {
            AbstractUniform clone = (AbstractUniform) super.clone();
            clone.markDirty();
            return clone;
        } catch (CloneNotSupportedException exception) {
            throw new AssertionError();
        }
    }
}
