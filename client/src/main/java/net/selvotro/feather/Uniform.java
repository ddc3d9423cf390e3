/*
 * Base for named shader uniforms that can be enabled or disabled, copied from another uniform and
 * uploaded to a location.
 */
package net.selvotro.feather;

public abstract class Uniform extends HashedState implements Cloneable {
    protected final String uniformName;
    protected boolean enabled = true;

    protected Uniform(String uniformName) {
        this.uniformName = uniformName;
    }

    public abstract void copyValueFrom(Uniform other);

    public abstract void upload(int location);

    public String getName() {
        return this.uniformName;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public Uniform clone() {
        try {
            // super.clone copies every field, the cached hash included; revalidate recomputes the
            // hash from the copy and marks it valid.
            Uniform d = (Uniform)super.clone();
            d.revalidate();
            return d;
        } catch (CloneNotSupportedException e) {
            // Unreachable: Uniform implements Cloneable, so Object.clone doesn't throw here.
            throw new AssertionError();
        }
    }
}
