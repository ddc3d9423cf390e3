// Stand-in for the animation library relocated under net.selvotro.geckolib (not served by any registry):
// a small working replacement of the members the cosmetics code uses, written from its callers.
package net.selvotro.geckolib.geckolib.core.animation;

import net.selvotro.geckolib.geckolib.core.keyframe.BoneAnimation;

/** A loaded animation: its name, length in ticks, how it loops, and the keyframes of each bone. */
public record Animation(String name, double length, LoopType loopType, BoneAnimation[] boneAnimations) {

    /** How an animation continues after its last tick. DEFAULT defers to what the animation file says. */
    public enum LoopType {
        DEFAULT, PLAY_ONCE, HOLD_ON_LAST_FRAME, LOOP;

        /** The loop type an animation file names ("loop": true, false or "hold_on_last_frame"). */
        public static LoopType fromJson(Object loop) {
            if (loop instanceof Boolean looping) {
                return looping ? LOOP : PLAY_ONCE;
            }
            if (loop instanceof String text) {
                return switch (text) {
                    case "true", "loop" -> LOOP;
                    case "hold_on_last_frame" -> HOLD_ON_LAST_FRAME;
                    default -> PLAY_ONCE;
                };
            }
            return PLAY_ONCE;
        }
    }
}
