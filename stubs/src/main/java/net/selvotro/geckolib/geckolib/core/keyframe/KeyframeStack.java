// Stand-in for the animation library relocated under net.selvotro.geckolib (not served by any registry):
// a small working replacement of the members the cosmetics code uses, written from its callers.
package net.selvotro.geckolib.geckolib.core.keyframe;

import java.util.List;

/** The keyframes of the x, y and z channels of one transform of one bone. */
public record KeyframeStack<T extends Keyframe<?>>(List<T> xKeyframes, List<T> yKeyframes, List<T> zKeyframes) {
    public static <T extends Keyframe<?>> KeyframeStack<T> empty() {
        return new KeyframeStack<>(List.of(), List.of(), List.of());
    }

    /** The tick at which the longest channel ends. */
    public double getLastKeyframeTime() {
        return Math.max(length(xKeyframes), Math.max(length(yKeyframes), length(zKeyframes)));
    }

    private static double length(List<? extends Keyframe<?>> keyframes) {
        double total = 0;
        for (Keyframe<?> keyframe : keyframes) {
            total += keyframe.length();
        }
        return total;
    }
}
