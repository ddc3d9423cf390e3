package net.selvotro.feather;

/**
 * Preset timing functions (easing functions) for animations, mirroring CSS timing functions.
 * Each function maps progress {@code t} in [0, 1] to an output scale.
 */
public final class Easing {
    private Easing() {
    }

    /** Constant speed: {@code f(t) = t}. */
    public static final Easing2 LINEAR = t -> t;

    /** CSS default cubic-bezier(0.25, 0.1, 0.25, 1). */
    public static final Easing2 EASE = cubicBezier(0.25f, 0.1f, 0.25f, 1f);

    /** Slow start: CSS cubic-bezier(0.42, 0, 1, 1). */
    public static final Easing2 EASE_IN = cubicBezier(0.42f, 0f, 1f, 1f);

    /** Slow end: CSS cubic-bezier(0, 0, 0.58, 1). */
    public static final Easing2 EASE_OUT = cubicBezier(0f, 0f, 0.58f, 1f);

    /** Slow start and end: CSS cubic-bezier(0.42, 0, 0.58, 1). */
    public static final Easing2 EASE_IN_OUT = cubicBezier(0.42f, 0f, 0.58f, 1f);

    /** Jumps to the final value immediately at the start: {@code steps(1, jump-start)}. */
    public static final Easing2 STEP_START = steps(1, JumpType.JUMP_START);

    /** Holds the initial value and jumps to the final value at the end: {@code steps(1, jump-end)}. */
    public static final Easing2 STEP_END = steps(1, JumpType.JUMP_END);

    /**
     * A cubic-bezier timing function with endpoints fixed at (0,0) and (1,1) and the two
     * control points {@code (x1, y1)} and {@code (x2, y2)}, mirroring the CSS
     * {@code cubic-bezier()} timing function. Both {@code y1} and {@code y2} may be outside
     * [0, 1] to allow overshooting effects.
     *
     * @throws IllegalArgumentException if {@code x1} or {@code x2} is outside [0, 1]
     */
    public static Easing2 cubicBezier(float x1, float y1, float x2, float y2) {
        if (x1 < 0f || x1 > 1f || x2 < 0f || x2 > 1f) {
            throw new IllegalArgumentException("cubic-bezier x values must be in [0, 1]");
        }
        return new CubicBezierEasing(x1, y1, x2, y2);
    }

    /**
     * A discrete timing function that splits the output into {@code n} equal intervals,
     * mirroring the CSS {@code steps()} timing function.
     *
     * @throws IllegalArgumentException if {@code n} is less than 1 or produces no intervals
     */
    public static Easing2 steps(int n, JumpType position) {
        // Interval count per jump type. JUMP_BOTH adds one and JUMP_NONE drops one. For example,
        // steps(4, JUMP_BOTH) gives 5 intervals, and steps(1, JUMP_NONE) gives 0 and throws.
        int intervals = switch (position) {
            case JUMP_BOTH -> n + 1;
            case JUMP_NONE -> n - 1;
            default -> n;
        };
        if (n < 1 || intervals < 1) {
            throw new IllegalArgumentException("Invalid step count " + n + " for " + position);
        }
        boolean jumpAtStart = position == JumpType.JUMP_START || position == JumpType.JUMP_BOTH;
        return t -> {
            // Example with n = 4 at t = 0.6: floor(2.4) = 2. JUMP_END gives 2/4 = 0.5, and
            // JUMP_START bumps the step to 3/4 = 0.75.
            int step = (int) Math.floor(t * n);
            if (jumpAtStart) step++;
            // clamp to [0, intervals] while t lies in the nominal range
            if (t >= 0 && step < 0) step = 0;
            if (t <= 1 && step > intervals) step = intervals;
            return (float) step / intervals;
        };
    }

    /**
     * Cubic-bezier timing with polynomial coefficients and a Newton-Raphson solve for the
     * curve parameter.
     */
    static final class CubicBezierEasing implements Easing2 {
        private static final float EPSILON = 0.000001f;

        private final float xLinearCoeff;
        private final float xQuadCoeff;
        private final float xCubicCoeff;
        private final float yLinearCoeff;
        private final float yQuadCoeff;
        private final float yCubicCoeff;

        CubicBezierEasing(float x1, float y1, float x2, float y2) {
            // These are the polynomial coefficients of x(t) = c t^3 + b t^2 + a t for endpoints 0
            // and 1. For EASE_IN, a = 1.26, b = 0.48 and c = -0.74, so x(1) = 1.
            xLinearCoeff = 3f * x1;
            xQuadCoeff = 3f * (x2 - x1) - xLinearCoeff;
            xCubicCoeff = 1f - xLinearCoeff - xQuadCoeff;
            yLinearCoeff = 3f * y1;
            yQuadCoeff = 3f * (y2 - y1) - yLinearCoeff;
            yCubicCoeff = 1f - yLinearCoeff - yQuadCoeff;
        }

        @Override
        public float ease(float t) {
            // Endpoints are returned exactly, so the solver only sees progress strictly inside (0,
            // 1).
            if (t <= 0f) return 0f;
            if (t >= 1f) return 1f;
            float curveT = solveT(t);
            return ((yCubicCoeff * curveT + yQuadCoeff) * curveT + yLinearCoeff) * curveT;
        }

        private float bezierX(float t) {
            return ((xCubicCoeff * t + xQuadCoeff) * t + xLinearCoeff) * t;
        }

        /**
         * Solves for the curve parameter whose x value equals the requested progress,
         * using Newton-Raphson iteration with a bisection fallback.
         */
        private float solveT(float targetX) {
            float curveT = targetX;
            // Up to eight Newton steps, starting from curveT = targetX. A near-flat slope leaves
            // the loop and falls back to bisection.
            for (int i = 0; i < 8; i++) {
                float x = bezierX(curveT) - targetX;
                if (Math.abs(x) < EPSILON) return curveT;
                // dx/dt of the curve at curveT.
                float slope = (3f * xCubicCoeff * curveT + 2f * xQuadCoeff) * curveT + xLinearCoeff;
                if (Math.abs(slope) < EPSILON) break;
                curveT -= x / slope;
            }
            float lower = 0f;
            float upper = 1f;
            // Bisection restarts from targetX over [0, 1]. It relies on x(t) rising across that
            // range, which holds because x1 and x2 are limited to [0, 1].
            curveT = targetX;
            while (lower < upper) {
                float x = bezierX(curveT);
                if (Math.abs(x - targetX) < EPSILON) return curveT;
                if (targetX > x) lower = curveT; else upper = curveT;
                float next = (lower + upper) / 2f;
                // Stops once the midpoint no longer changes in float precision, so the loop always
                // ends.
                if (next == curveT) return curveT;
                curveT = next;
            }
            return curveT;
        }
    }
}
