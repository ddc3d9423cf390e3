package net.selvotro.feather;

import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

import org.jetbrains.annotations.Nullable;

/**
 * Interpolates animatable values: floats, ints, brushes, corner radii, lengths and transforms, plus types
 * with a registered interpolator.
 */
public final class Interpolator {

    /** Custom interpolators registered by class. */
    private static final Map<Class<?>, Interpolator2<?>> customInterpolators = new ConcurrentHashMap<>();

    private Interpolator() {
    }

    /**
     * Register an interpolator for a specific class.
     *
     * @param clazz        the class to interpolate
     * @param interpolator the interpolator function
     * @param <T>          the type of value
     */
    public static <T> void register(Class<T> clazz, Interpolator2<T> interpolator) {
        customInterpolators.put(clazz, interpolator);
    }

    /**
     * Interpolate between two values of the same type.
     *
     * @param from         the starting value
     * @param to           the ending value
     * @param progress     the interpolation progress (0.0 to 1.0)
     * @return the interpolated value, or null if no interpolator exists
     */
    public static @Nullable Object interpolate(Object from, Object to, float progress) {
        // The type checks run in this order and need both values of one type. A Float paired with
        // an Integer, or any unmatched pair, ends in null. A null from throws at getClass below.
        if (from instanceof Float && to instanceof Float) {
            return lerp((Float) from, (Float) to, progress);
        }

        if (from instanceof Integer && to instanceof Integer) {
            // The result is rounded to an int. For example, 0 to 3 at 0.5 gives 1.5, which becomes
            // 2.
            return Math.round(lerp((Integer) from, (Integer) to, progress));
        }

        if (from instanceof Marker5 && to instanceof Marker5) {
            return interpolateBrush((Marker5) from, (Marker5) to, progress);
        }

        if (from instanceof CornerRadii && to instanceof CornerRadii) {
            return interpolateRadii((CornerRadii) from, (CornerRadii) to, progress);
        }

        if (from instanceof LayoutValue && to instanceof LayoutValue) {
            return interpolateLength((LayoutValue) from, (LayoutValue) to, progress);
        }

        if (from instanceof FlowTransform && to instanceof FlowTransform) {
            return FlowTransform.interpolate((FlowTransform) from, (FlowTransform) to, progress);
        }

        // Fall back to an interpolator registered for the values' class.
        if (from.getClass() == to.getClass()) {
            // Only an exact class match is looked up, so a subclass does not use its superclass's
            // interpolator. Types handled above never reach this map.
            Interpolator2<Object> custom = (Interpolator2<Object>) customInterpolators.get(from.getClass());
            if (custom != null) {
                return custom.interpolate(from, to, progress);
            }
        }

        return null; // Cannot interpolate
    }

    /**
     * Whether the two values can be interpolated.
     */
    public static boolean canInterpolate(Object from, Object to) {
        // Runs a full interpolation at 0.5, so it costs the same and calls any registered
        // interpolator.
        return interpolate(from, to, 0.5f) != null;
    }

    /**
     * Whether two values are the same: solid colours, gradients and corner radii compare by content,
     * everything else by {@link Objects#equals}.
     */
    public static boolean sameValue(@Nullable Object a, @Nullable Object b) {

        // Identity first, then null. Two nulls are equal, and one null is not equal to anything.
        if (a == b) {
            return true;
        }

        if (a == null || b == null) {
            return false;
        }

        if (a instanceof SolidColor ca && b instanceof SolidColor cb) {
            return ca.color == cb.color;
        }

        // Gradients compare their four corner colour ints. CornerRadii below compares floats with
        // ==, so NaN never matches and -0 matches 0.
        if (a instanceof CornerRadii2 una && b instanceof CornerRadii2 unb) {
            return una.topLeft == unb.topLeft && una.topRight == unb.topRight
                    && una.bottomRight == unb.bottomRight && una.bottomLeft == unb.bottomLeft;
        }

        if (a instanceof CornerRadii cra && b instanceof CornerRadii crb) {
            return cra.topLeft == crb.topLeft && cra.topRight == crb.topRight
                    && cra.bottomRight == crb.bottomRight && cra.bottomLeft == crb.bottomLeft;
        }

        return Objects.equals(a, b);
    }

    /**
     * Linear interpolation between two floats.
     */
    public static float lerp(float from, float to, float progress) {
        return from + (to - from) * progress;
    }

    /**
     * Interpolates two packed {@code 0xAARRGGBB} colors in premultiplied-alpha space, so each channel is
     * weighted by its alpha. Returns 0 when the interpolated alpha is zero.
     */
    public static int interpolateColor(int from, int to, float progress) {
        float fromA = ((from >>> 24) & 0xFF) / 255f;
        float toA = ((to >>> 24) & 0xFF) / 255f;
        // Progress outside 0 to 1 extrapolates, so alpha is clamped.
        float a = Math.max(0f, Math.min(1f, lerp(fromA, toA, progress)));

        // Returns early for zero alpha so interpolateChannel never divides by zero.
        if (a <= 0f) {
            return 0;
        }

        // The shifts are left unmasked because interpolateChannel masks with 0xFF.
        int r = interpolateChannel(from >> 16, fromA, to >> 16, toA, a, progress);
        int g = interpolateChannel(from >> 8, fromA, to >> 8, toA, a, progress);
        int b = interpolateChannel(from, fromA, to, toA, a, progress);

        // Example: 0xFFFF0000 to 0x00000000 at 0.5 gives a = 0.5. Red is 255*1 lerped with 0*0 to
        // 127.5, then divided by 0.5 to 255, so the result is 0x80FF0000 and stays red instead of
        // darkening.
        return (Math.round(a * 255f) << 24) | (r << 16) | (g << 8) | b;
    }

    private static int interpolateChannel(
            final int fromChannel, final float fromAlpha,
            final int toChannel, final float toAlpha,
            final float a, final float progress
    ) {
        float premultR = lerp((fromChannel & 0xFF) * fromAlpha, (toChannel & 0xFF) * toAlpha, progress);
        // Dividing by the blended alpha turns the premultiplied value back into a straight
        // channel.
        float channel = premultR / a;
        return Math.round(Math.max(0f, Math.min(255f, channel)));
    }

    /**
     * Two solid colours blend into a solid colour; otherwise both brushes are read as four corner colours
     * and blend into a gradient. Returns {@code null} for brushes that are neither.
     */
    private static @Nullable Marker5 interpolateBrush(final Marker5 from, final Marker5 to, final float progress) {

        if (from instanceof SolidColor cf && to instanceof SolidColor ct) {
            return SolidColor.of(interpolateColor(cf.color, ct.color, progress));
        }

        // A solid paired with a gradient is expanded to four equal corners, so the result is
        // always a gradient.
        final int[] f = brushChannels(from);
        final int[] t = brushChannels(to);

        if (f == null || t == null) {
            return null;
        }

        // The corner order matches brushChannels: topLeft, topRight, bottomRight, bottomLeft.
        return new CornerRadii2(
            interpolateColor(f[0], t[0], progress),
            interpolateColor(f[1], t[1], progress),
            interpolateColor(f[2], t[2], progress),
            interpolateColor(f[3], t[3], progress)
        );
    }

    /** A solid is one colour in all four corners; a gradient is its four corner colours. */
    private static int[] brushChannels(final Marker5 brush) {

        if (brush instanceof SolidColor c) {
            return new int[] { c.color, c.color, c.color, c.color };
        }

        if (brush instanceof CornerRadii2 gradient) {
            return new int[] {
                gradient.topLeft, gradient.topRight, gradient.bottomRight, gradient.bottomLeft
            };
        }

        return null;
    }

    /**
     * Radii with a corner of {@code Float.MAX_VALUE} on either end are not interpolated; returns
     * {@code null} for them.
     */
    private static @Nullable CornerRadii interpolateRadii(final CornerRadii from, final CornerRadii to, final float progress) {
        // A corner of Float.MAX_VALUE makes interpolate return null, so these radii are not
        // animated.
        if (isUnbounded(from) || isUnbounded(to)) {
            return null;
        }

        // Clamped at 0 because extrapolated progress can drive a radius negative.
        return CornerRadii.of(
            Math.max(0f, lerp(from.topLeft, to.topLeft, progress)),
            Math.max(0f, lerp(from.topRight, to.topRight, progress)),
            Math.max(0f, lerp(from.bottomRight, to.bottomRight, progress)),
            Math.max(0f, lerp(from.bottomLeft, to.bottomLeft, progress))
        );
    }

    private static boolean isUnbounded(final CornerRadii radii) {
        return radii.topLeft == Float.MAX_VALUE
            || radii.topRight == Float.MAX_VALUE
            || radii.bottomRight == Float.MAX_VALUE
            || radii.bottomLeft == Float.MAX_VALUE;
    }

    /**
     * Lengths of the same single unit blend in that unit. Otherwise points, rem and rem-plus-points reduce
     * to a (rem, points) pair and blend as rem-plus-points; a percentage only blends with a percentage.
     */
    private static @Nullable LayoutValue interpolateLength(final LayoutValue from, final LayoutValue to, final float progress) {
        final LayoutValue.Unit kind = from.getUnit();

        // Same single unit blends in place. REM_PLUS_POINTS breaks out of the switch to the
        // component path below.
        if (kind == to.getUnit()) {
            switch (kind) {
                case POINTS -> {
                    return LayoutValue.ofPoints(lerp(from.getValues()[0], to.getValues()[0], progress));
                }
                case PERCENT -> {
                    return LayoutValue.ofPercent(lerp(from.getValues()[0], to.getValues()[0], progress));
                }
                case REM -> {
                    return LayoutValue.ofRem(lerp(from.getValues()[0], to.getValues()[0], progress));
                }
                case REM_PLUS_POINTS -> {
                }
                default -> {
                    return null;
                }
            }
        }

        // Example: 10 points to 2 rem at 0.5 gives (0, 10) and (2, 0), which blend to 1 rem plus 5
        // points.
        float[] a = lengthComponents(from);
        float[] b = lengthComponents(to);

        if (a == null || b == null) {
            return null;
        }

        return LayoutValue.ofRemPlusPoints(lerp(a[0], b[0], progress), lerp(a[1], b[1], progress));
    }

    /** Rem and point components of a length, or {@code null} if it carries none. */
    private static float[] lengthComponents(final LayoutValue length) {
        // The switch expression must cover every Unit, so a new unit needs a case here. PERCENT
        // and the keyword units have no components, so any mix with them ends in null.
        return switch (length.getUnit()) {
            case POINTS -> new float[] { 0f, length.getValues()[0] };
            case REM -> new float[] { length.getValues()[0], 0f };
            case REM_PLUS_POINTS -> new float[] { length.getValues()[0], length.getValues()[1] };
            case PERCENT, AUTO, UNDEFINED, MAX_CONTENT, FIT_CONTENT, STRETCH -> null;
        };
    }
}
