/*
 * Mutable int holder that can be shared and changed in place, for example from inside a lambda.
 * add wraps around on int overflow.
 */
package net.selvotro.feather;

public class Counter {
    private int value;

    public Counter(int value) {
        this.value = value;
    }

    public int getValue() {
        return this.value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public void add(int value) {
        this.value += value;
    }
}
