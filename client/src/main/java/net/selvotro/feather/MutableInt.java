/*
 * Holds one int that can be read, replaced or increased in place; add wraps on overflow like plain
 * int arithmetic.
 */
package net.selvotro.feather;

/** Mutable boxed int. */
public class MutableInt {

    private int value;

    public MutableInt(int reference) {
        this.value = reference;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int reference) {
        this.value = reference;
    }

    public void add(int val) {
        this.value += val;
    }

}
