package net.selvotro.feather;

/**
 * A mutable single-value holder.
 *
 * @param <T> reference type.
 */
public class MutableReference<T> {

    /**
     * May be null; set accepts any value without checks.
     */
    private T value;

    public MutableReference(T reference) {
        value = reference;
    }

    public T get() {
        return value;
    }

    public void set(T reference) {
        value = reference;
    }
}
