// Stand-in for the browser binding's net.selvotro.fcef.misc.BoolRef: a boolean out-parameter that a handler fills in.
package net.selvotro.fcef.misc;

public final class BoolRef {
    private boolean value;

    public BoolRef() {
        this(false);
    }

    public BoolRef(boolean value) {
        this.value = value;
    }

    public boolean get() {
        return this.value;
    }

    public void set(boolean value) {
        this.value = value;
    }
}
