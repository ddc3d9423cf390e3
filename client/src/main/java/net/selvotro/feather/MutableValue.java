/*
 * Holds one reference of type T that set replaces; the no-argument constructor leaves it null
 * until set.
 */
package net.selvotro.feather;

public class MutableValue<T> {
    private T value;

    public MutableValue(T firstValue) {
        this.value = firstValue;
    }

    public MutableValue() {
    }

    public T get() {
        return this.value;
    }

    public void set(T newValue) {
        this.value = newValue;
    }
}
