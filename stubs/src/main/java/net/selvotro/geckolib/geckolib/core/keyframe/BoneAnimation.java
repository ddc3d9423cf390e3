// Stand-in for the animation library relocated under net.selvotro.geckolib (not served by any registry):
// a small working replacement of the members the cosmetics code uses, written from its callers.
package net.selvotro.geckolib.geckolib.core.keyframe;

import net.selvotro.geckolib.shadowed.eliotlash.mclib.math.IValue;

/**
 * The keyframes of one bone in one animation. Rotation values that are constants are held in
 * radians (x and y already negated to the model axes); other rotation values give degrees.
 */
public record BoneAnimation(String boneName, KeyframeStack<Keyframe<IValue>> rotationKeyFrames,
                            KeyframeStack<Keyframe<IValue>> positionKeyFrames, KeyframeStack<Keyframe<IValue>> scaleKeyFrames) {
}
