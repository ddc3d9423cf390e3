/*
 * Holds one immutable int value in a public final field.
 */
package net.selvotro.feather;

public class IntValueMessage implements MarkerInterface {
    public final int value;

    public IntValueMessage(int value) {
        this.value = value;
    }
}
