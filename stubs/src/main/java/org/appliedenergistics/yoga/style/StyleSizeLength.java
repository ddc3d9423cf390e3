// Stand-in for the flex layout library org.appliedenergistics.yoga (no served artifact holds it):
// only the members this client uses, written from its callers.
package org.appliedenergistics.yoga.style;

/** A length for sizes: points, percent, auto, undefined, or one of the content keywords. */
public final class StyleSizeLength {
    public enum Unit { UNDEFINED, POINT, PERCENT, AUTO, MAX_CONTENT, FIT_CONTENT, STRETCH }

    private static final StyleSizeLength UNDEFINED = new StyleSizeLength(Unit.UNDEFINED, Float.NaN);
    private static final StyleSizeLength AUTO = new StyleSizeLength(Unit.AUTO, Float.NaN);
    private static final StyleSizeLength MAX_CONTENT = new StyleSizeLength(Unit.MAX_CONTENT, Float.NaN);
    private static final StyleSizeLength FIT_CONTENT = new StyleSizeLength(Unit.FIT_CONTENT, Float.NaN);
    private static final StyleSizeLength STRETCH = new StyleSizeLength(Unit.STRETCH, Float.NaN);

    private final Unit unit;
    private final float value;

    private StyleSizeLength(Unit unit, float value) {
        this.unit = unit;
        this.value = value;
    }

    public static StyleSizeLength points(float value) {
        return Float.isNaN(value) || Float.isInfinite(value) ? UNDEFINED : new StyleSizeLength(Unit.POINT, value);
    }

    public static StyleSizeLength percent(float value) {
        return Float.isNaN(value) || Float.isInfinite(value) ? UNDEFINED : new StyleSizeLength(Unit.PERCENT, value);
    }

    public static StyleSizeLength ofAuto() {
        return AUTO;
    }

    public static StyleSizeLength undefined() {
        return UNDEFINED;
    }

    public static StyleSizeLength ofMaxContent() {
        return MAX_CONTENT;
    }

    public static StyleSizeLength ofFitContent() {
        return FIT_CONTENT;
    }

    public static StyleSizeLength ofStretch() {
        return STRETCH;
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

    /** Points as they are, percent of the reference; NaN for every keyword. */
    public float resolve(float reference) {
        return switch (unit) {
            case POINT -> value;
            case PERCENT -> value * reference / 100f;
            default -> Float.NaN;
        };
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof StyleSizeLength other && unit == other.unit && Float.compare(value, other.value) == 0;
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
            case UNDEFINED -> "undefined";
            default -> unit.name().toLowerCase().replace('_', '-');
        };
    }
}
