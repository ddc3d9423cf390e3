// Stand-in for the animation library relocated under net.selvotro.geckolib (not served by any registry):
// a small working replacement of the members the cosmetics code uses, written from its callers.
package net.selvotro.geckolib.geckolib.core.animation;

import java.util.Locale;
import java.util.function.DoubleUnaryOperator;

import net.selvotro.geckolib.geckolib.core.keyframe.AnimationPoint;

/**
 * How a keyframe moves from its start value to its end value. Each curve maps progress 0..1 to
 * eased progress (the "in" curve of a family, mirrored for "out" and joined for "in_out").
 */
public enum EasingType {
    LINEAR("linear", t -> t),
    STEP("step", t -> t < 1 ? 0 : 1),
    EASE_IN_SINE("easeInSine", t -> 1 - Math.cos(t * Math.PI / 2)),
    EASE_OUT_SINE("easeOutSine", out(t -> 1 - Math.cos(t * Math.PI / 2))),
    EASE_IN_OUT_SINE("easeInOutSine", inOut(t -> 1 - Math.cos(t * Math.PI / 2))),
    EASE_IN_QUAD("easeInQuad", t -> t * t),
    EASE_OUT_QUAD("easeOutQuad", out(t -> t * t)),
    EASE_IN_OUT_QUAD("easeInOutQuad", inOut(t -> t * t)),
    EASE_IN_CUBIC("easeInCubic", t -> t * t * t),
    EASE_OUT_CUBIC("easeOutCubic", out(t -> t * t * t)),
    EASE_IN_OUT_CUBIC("easeInOutCubic", inOut(t -> t * t * t)),
    EASE_IN_QUART("easeInQuart", t -> t * t * t * t),
    EASE_OUT_QUART("easeOutQuart", out(t -> t * t * t * t)),
    EASE_IN_OUT_QUART("easeInOutQuart", inOut(t -> t * t * t * t)),
    EASE_IN_QUINT("easeInQuint", t -> t * t * t * t * t),
    EASE_OUT_QUINT("easeOutQuint", out(t -> t * t * t * t * t)),
    EASE_IN_OUT_QUINT("easeInOutQuint", inOut(t -> t * t * t * t * t)),
    EASE_IN_EXPO("easeInExpo", EasingType::expo),
    EASE_OUT_EXPO("easeOutExpo", out(EasingType::expo)),
    EASE_IN_OUT_EXPO("easeInOutExpo", inOut(EasingType::expo)),
    EASE_IN_CIRC("easeInCirc", t -> 1 - Math.sqrt(1 - t * t)),
    EASE_OUT_CIRC("easeOutCirc", out(t -> 1 - Math.sqrt(1 - t * t))),
    EASE_IN_OUT_CIRC("easeInOutCirc", inOut(t -> 1 - Math.sqrt(1 - t * t))),
    EASE_IN_BACK("easeInBack", EasingType::back),
    EASE_OUT_BACK("easeOutBack", out(EasingType::back)),
    EASE_IN_OUT_BACK("easeInOutBack", inOut(EasingType::back)),
    EASE_IN_ELASTIC("easeInElastic", EasingType::elastic),
    EASE_OUT_ELASTIC("easeOutElastic", out(EasingType::elastic)),
    EASE_IN_OUT_ELASTIC("easeInOutElastic", inOut(EasingType::elastic)),
    EASE_IN_BOUNCE("easeInBounce", out(EasingType::bounceOut)),
    EASE_OUT_BOUNCE("easeOutBounce", EasingType::bounceOut),
    EASE_IN_OUT_BOUNCE("easeInOutBounce", inOut(out(EasingType::bounceOut)));

    private final String name;
    private final DoubleUnaryOperator curve;

    EasingType(String name, DoubleUnaryOperator curve) {
        this.name = name;
        this.curve = curve;
    }

    /** The easing named in an animation file; unknown or missing names are linear. */
    public static EasingType fromString(String name) {
        if (name != null) {
            String wanted = name.replace("_", "").toLowerCase(Locale.ROOT);
            for (EasingType type : values()) {
                if (type.name.toLowerCase(Locale.ROOT).equals(wanted)) {
                    return type;
                }
            }
        }
        return LINEAR;
    }

    /** The value at the point: start and end values blended by the eased progress. */
    public double apply(AnimationPoint point) {
        double t = point.transitionLength() <= 0 ? 1 : Math.max(0, Math.min(1, point.currentTick() / point.transitionLength()));
        double eased = curve.applyAsDouble(t);
        return point.animationStartValue() + (point.animationEndValue() - point.animationStartValue()) * eased;
    }

    private static DoubleUnaryOperator out(DoubleUnaryOperator in) {
        return t -> 1 - in.applyAsDouble(1 - t);
    }

    private static DoubleUnaryOperator inOut(DoubleUnaryOperator in) {
        return t -> t < 0.5 ? in.applyAsDouble(t * 2) / 2 : 1 - in.applyAsDouble((1 - t) * 2) / 2;
    }

    private static double expo(double t) {
        return t == 0 ? 0 : Math.pow(2, 10 * t - 10);
    }

    private static double back(double t) {
        double overshoot = 1.70158;
        return t * t * ((overshoot + 1) * t - overshoot);
    }

    private static double elastic(double t) {
        if (t == 0 || t == 1) {
            return t;
        }
        return -Math.pow(2, 10 * t - 10) * Math.sin((t * 10 - 10.75) * (2 * Math.PI / 3));
    }

    private static double bounceOut(double t) {
        double n = 7.5625, d = 2.75;
        if (t < 1 / d) return n * t * t;
        if (t < 2 / d) return n * (t -= 1.5 / d) * t + 0.75;
        if (t < 2.5 / d) return n * (t -= 2.25 / d) * t + 0.9375;
        return n * (t -= 2.625 / d) * t + 0.984375;
    }
}
