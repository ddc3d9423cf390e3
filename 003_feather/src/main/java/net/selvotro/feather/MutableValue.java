/*
 * Holds a single value that can be read and replaced; the no-argument constructor leaves it null.
 */
package net.selvotro.feather;

public class MutableValue<T> {

    private T value;

    public MutableValue(T value) {
        this.value = value;
    }

    public MutableValue() {}

    public T get() {
        return value;
    }

    public void setValue(T value) {
        this.value = value;
    }
}
