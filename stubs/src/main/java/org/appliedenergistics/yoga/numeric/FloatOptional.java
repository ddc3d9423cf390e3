// Stand-in for the flex layout library org.appliedenergistics.yoga (no served artifact holds it):
// only the members this client uses, written from its callers.
package org.appliedenergistics.yoga.numeric;

/** A float that may be absent (stored as NaN). */
public final class FloatOptional {
    private static final FloatOptional EMPTY = new FloatOptional(Float.NaN);

    private final float value;

    private FloatOptional(float value) {
        this.value = value;
    }

    public static FloatOptional of() {
        return EMPTY;
    }

    public static FloatOptional of(float value) {
        return Float.isNaN(value) ? EMPTY : new FloatOptional(value);
    }

    public boolean isUndefined() {
        return Float.isNaN(value);
    }

    /** The value, NaN when absent. */
    public float unwrap() {
        return value;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof FloatOptional other && Float.compare(value, other.value) == 0;
    }

    @Override
    public int hashCode() {
        return Float.hashCode(value);
    }

    @Override
    public String toString() {
        return isUndefined() ? "undefined" : Float.toString(value);
    }
}
