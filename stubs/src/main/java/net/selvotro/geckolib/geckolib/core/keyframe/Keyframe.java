// Stand-in for the animation library relocated under net.selvotro.geckolib (not served by any registry):
// a small working replacement of the members the cosmetics code uses, written from its callers.
package net.selvotro.geckolib.geckolib.core.keyframe;

import net.selvotro.geckolib.geckolib.core.animation.EasingType;
import net.selvotro.geckolib.shadowed.eliotlash.mclib.math.IValue;

/** One segment of a channel: over length ticks the value goes from startValue to endValue, eased. */
public record Keyframe<T extends IValue>(double length, T startValue, T endValue, EasingType easingType) {
}
