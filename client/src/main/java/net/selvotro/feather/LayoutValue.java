/*
 * Represents one layout length as a unit plus a float array. Points, percent and rem use one
 * value, REM_PLUS_POINTS uses two (rem, then points), and the keyword units hold a single 0.
 * Instances come only from the static factories, which share one instance per keyword unit. They
 * convert to pixels, StyleSizeLength or StyleLength, resolving rem against a font size supplied at
 * conversion time. Equality compares the unit and the array contents, so two separately built
 * ofPoints(4f) values are equal.
 */
package net.selvotro.feather;

import java.util.Arrays;

import org.apache.commons.lang3.NotImplementedException;
import org.appliedenergistics.yoga.style.StyleLength;
import org.appliedenergistics.yoga.style.StyleSizeLength;

public final class LayoutValue {
    // Shared instances for parameter-free variants.
    private static final LayoutValue autoValue = new LayoutValue(Unit.AUTO, new float[]{0f});
    /**
     * Keyword units carry a {0f} array, which keeps values non-null so that equals, hashCode and
     * getValues behave the same for every unit.
     */
    private static final LayoutValue undefinedValue = new LayoutValue(Unit.UNDEFINED, new float[]{0f});
    private static final LayoutValue maxContentValue = new LayoutValue(Unit.MAX_CONTENT, new float[]{0f});
    private static final LayoutValue fitContentValue = new LayoutValue(Unit.FIT_CONTENT, new float[]{0f});
    private static final LayoutValue stretchValue = new LayoutValue(Unit.STRETCH, new float[]{0f});


    /**
     * The unit type for a layout value.
     */
    public enum Unit {
        POINTS, PERCENT, REM, REM_PLUS_POINTS, AUTO, UNDEFINED, MAX_CONTENT, FIT_CONTENT, STRETCH
    }

    // --- Factory methods for concrete layout values with parameters ---

    public static LayoutValue ofPointsDouble(double value) {
        // Narrows the double to float, so digits beyond float precision are lost.
        return ofPoints((float) value);
    }

    public static LayoutValue ofPoints(float value) {
        return new LayoutValue(Unit.POINTS, new float[]{value});
    }

    public static LayoutValue ofPercent(float value) {
        return new LayoutValue(Unit.PERCENT, new float[]{value});
    }

    public static LayoutValue ofRem(float value) {
        return new LayoutValue(Unit.REM, new float[]{value});
    }

    /**
     * Stored as {rem, px}; at fontSize 16, ofRemPlusPoints(1.5f, 4f) resolves to 1.5 * 16 + 4 = 28
     * pixels.
     */
    public static LayoutValue ofRemPlusPoints(float rem, float px) {
        return new LayoutValue(Unit.REM_PLUS_POINTS, new float[]{rem, px});
    }

    public static LayoutValue getAuto() {
        return autoValue;
    }

    public static LayoutValue getUndefined() {
        return undefinedValue;
    }

    public static LayoutValue getMaxContent() {
        return maxContentValue;
    }

    public static LayoutValue getFitContent() {
        return fitContentValue;
    }

    public static LayoutValue getStretch() {
        return stretchValue;
    }

    /**
     * Resolve to a pixel value given a reference font size (for REM units).
     * For POINTS, the fontSize is ignored.
     * Units that cannot be resolved without layout context (e.g., PERCENT, AUTO) are reported and resolve to 0.
     */
    public float resolvePixels(float fontSize) {
        switch (unit) {
            case POINTS:
                return values[0];
            case REM:
                // Rem is a multiple of the given font size: 2 rem at fontSize 16 gives 32.
                return values[0] * fontSize;
            case REM_PLUS_POINTS:
                return values[0] * fontSize + values[1];
            default:
                // Assertions.fail receives the unit as its message argument; if control comes
                // back, 0 is returned.
                Assertions.fail("{} cannot be resolved to pixels without layout context", unit);
                return 0f;
        }
    }

    public StyleSizeLength toStyleSizeLength(float fontSize) {
        return switch (unit) {
            case POINTS -> StyleSizeLength.points(values[0]);
            case PERCENT -> StyleSizeLength.percent(values[0]);
            // Rem values become fixed points using the fontSize passed now, so the resulting style
            // does not follow later font size changes.
            case REM -> StyleSizeLength.points(values[0] * fontSize);
            case REM_PLUS_POINTS -> StyleSizeLength.points(values[0] * fontSize + values[1]);
            case AUTO -> StyleSizeLength.ofAuto();
            case UNDEFINED -> StyleSizeLength.undefined();
            case MAX_CONTENT -> StyleSizeLength.ofMaxContent();
            case FIT_CONTENT -> StyleSizeLength.ofFitContent();
            case STRETCH -> StyleSizeLength.ofStretch();
            default -> throw new NotImplementedException(unit.toString());
        };
    }

    public StyleLength toStyleLength(float fontSize) {
        return switch (unit) {
            case POINTS -> StyleLength.points(values[0]);
            case PERCENT -> StyleLength.percent(values[0]);
            case REM -> StyleLength.points(values[0] * fontSize);
            case REM_PLUS_POINTS -> StyleLength.points(values[0] * fontSize + values[1]);
            case AUTO -> StyleLength.ofAuto();
            case UNDEFINED -> StyleLength.undefined();
            // MAX_CONTENT, FIT_CONTENT and STRETCH land here. This method gives them no
            // StyleLength form, so they are reported and mapped to undefined.
            default -> {
                Assertions.fail("{} is not valid for StyleLength (margin/padding/position/gap)", this);
                yield StyleLength.undefined();
            }
        };
    }

    @Override
    public String toString() {
        return switch (unit) {
            case POINTS -> values[0] + "px";
            case PERCENT -> values[0] + "%";
            case REM -> values[0] + "rem";
            // For example, ofRemPlusPoints(1.5f, 4f) prints as "1.5rem + 4.0px", since float
            // concatenation shows a decimal part.
            case REM_PLUS_POINTS -> values[0] + "rem + " + values[1] + "px";
            case AUTO -> "auto";
            case UNDEFINED -> "undefined";
            case MAX_CONTENT -> "max-content";
            case FIT_CONTENT -> "fit-content";
            case STRETCH -> "stretch";
            default -> unit.name();
        };
    }

    private final Unit unit;
    private final float[] values;

    private LayoutValue(Unit unit, float[] values) {
        this.unit = unit;
        this.values = values;
    }

    public Unit getUnit() {
        return this.unit;
    }

    public float[] getValues() {
        return this.values;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        } else if (!(o instanceof LayoutValue other)) {
            return false;
        } else {
            Object this$unit = this.getUnit();
            Object other$unit = other.getUnit();
            if (this$unit == null) {
                if (other$unit != null) {
                    return false;
                }
            } else if (!this$unit.equals(other$unit)) {
                return false;
            }

            // Arrays.equals compares elements by value, treating NaN as equal to NaN, so equality
            // doesn't depend on array identity.
            if (!Arrays.equals(this.getValues(), other.getValues())) {
                return false;
            } else {
                return true;
            }
        }
    }

    @Override
    public int hashCode() {
        int PRIME = 59;
        int result = 1;
        Object $unit = this.getUnit();
        // Combines the unit's hash with Arrays.hashCode of the values, matching the two fields
        // that equals compares.
        result = result * 59 + ($unit == null ? 43 : $unit.hashCode());
        result = result * 59 + Arrays.hashCode(this.getValues());
        return result;
    }
}
