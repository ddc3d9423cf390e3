/*
 * Holds an optional float without boxing: the empty and one-valued instances are shared, and of()
 * creates a new present value.
 */
package net.selvotro.feather;

public class OptionalFloat {

    private static final OptionalFloat EMPTY = new OptionalFloat();
    private static final OptionalFloat ONE = new OptionalFloat(1.0f);

    private final boolean present;
    private final float value;

    public static OptionalFloat empty() {
        return EMPTY;
    }

    public static OptionalFloat one() {
        return ONE;
    }

    public static OptionalFloat of(float x) {
        return new OptionalFloat(x);
    }

    /**
     * This public constructor makes a new empty instance each time, so test emptiness with
     * isPresent() rather than comparing to empty().
     */
    public OptionalFloat() {
        this.present = false;
        this.value = 0;
    }

    private OptionalFloat(float value) {
        this.present = true;
        this.value = value;
    }

    public boolean isPresent() {
        return present;
    }

    /**
     * Returns 0 when empty rather than failing, so check isPresent() first.
     */
    public float getValue() {
        return value;
    }
}
