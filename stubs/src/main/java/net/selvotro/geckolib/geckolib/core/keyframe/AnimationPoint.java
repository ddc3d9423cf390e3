// Stand-in for the animation library relocated under net.selvotro.geckolib (not served by any registry):
// a small working replacement of the members the cosmetics code uses, written from its callers.
package net.selvotro.geckolib.geckolib.core.keyframe;

/** A point inside one keyframe: the time into it, its length, and the values it goes between. */
public record AnimationPoint(Keyframe<?> keyFrame, double currentTick, double transitionLength,
                             double animationStartValue, double animationEndValue) {
}
