// Stand-in for the browser binding's net.selvotro.fcef.misc.LongRef: a long out-parameter that a handler fills in.
package net.selvotro.fcef.misc;

public final class LongRef {
    private long value;

    public LongRef() {
        this(0L);
    }

    public LongRef(long value) {
        this.value = value;
    }

    public long get() {
        return this.value;
    }

    public void set(long value) {
        this.value = value;
    }
}
