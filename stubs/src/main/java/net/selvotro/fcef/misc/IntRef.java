// Stand-in for the browser binding's net.selvotro.fcef.misc.IntRef: a int out-parameter that a handler fills in.
package net.selvotro.fcef.misc;

public final class IntRef {
    private int value;

    public IntRef() {
        this(0);
    }

    public IntRef(int value) {
        this.value = value;
    }

    public int get() {
        return this.value;
    }

    public void set(int value) {
        this.value = value;
    }
}
