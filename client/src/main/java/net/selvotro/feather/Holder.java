package net.selvotro.feather;

/**
 * Object holder
 *
 * @param <T> Type of object to hold
 */
public class Holder<T> {

    /**
     * This is a mutable box, so a lambda can hand a value back to its caller.
     */
    private T value;

    public Holder(T value) {
        this.value = value;
    }

    public T get() {
        return value;
    }

    public void setValue(T value) {
        this.value = value;
    }
}
