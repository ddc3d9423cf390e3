// Stand-in for the flex layout library org.appliedenergistics.yoga (no served artifact holds it):
// only the members this client uses, written from its callers.
package org.appliedenergistics.yoga.style;

/** A length for margins, paddings, insets and gaps: points, percent, auto or undefined. */
public final class StyleLength {
    public enum Unit { UNDEFINED, POINT, PERCENT, AUTO }

    private static final StyleLength UNDEFINED = new StyleLength(Unit.UNDEFINED, Float.NaN);
    private static final StyleLength AUTO = new StyleLength(Unit.AUTO, Float.NaN);

    private final Unit unit;
    private final float value;

    private StyleLength(Unit unit, float value) {
        this.unit = unit;
        this.value = value;
    }

    public static StyleLength points(float value) {
        return Float.isNaN(value) || Float.isInfinite(value) ? UNDEFINED : new StyleLength(Unit.POINT, value);
    }

    public static StyleLength percent(float value) {
        return Float.isNaN(value) || Float.isInfinite(value) ? UNDEFINED : new StyleLength(Unit.PERCENT, value);
    }

    public static StyleLength ofAuto() {
        return AUTO;
    }

    public static StyleLength undefined() {
        return UNDEFINED;
    }

    public Unit unit() {
        return unit;
    }

    public float value() {
        return value;
    }

    public boolean isUndefined() {
        return unit == Unit.UNDEFINED;
    }

    public boolean isAuto() {
        return unit == Unit.AUTO;
    }

    /** Points as they are, percent of the reference; NaN for auto, undefined or an undefined reference. */
    public float resolve(float reference) {
        return switch (unit) {
            case POINT -> value;
            case PERCENT -> value * reference / 100f;
            default -> Float.NaN;
        };
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof StyleLength other && unit == other.unit && Float.compare(value, other.value) == 0;
    }

    @Override
    public int hashCode() {
        return unit.hashCode() * 31 + Float.hashCode(value);
    }

    @Override
    public String toString() {
        return switch (unit) {
            case POINT -> value + "pt";
            case PERCENT -> value + "%";
            case AUTO -> "auto";
            default -> "undefined";
        };
    }
}
