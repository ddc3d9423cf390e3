package net.selvotro.feather;

/**
 * One movement state of a cosmetic's render metadata, read by Gson: the animation played in the
 * state, the ones played on entering and leaving it, and whether the cosmetic is hidden meanwhile.
 * A missing name stays null.
 */
public class AnimationConfig {
    public String animation;
    public String appearAnimation;
    public String disappearAnimation;
    public boolean hideDuring;
}
