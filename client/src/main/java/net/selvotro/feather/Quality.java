package net.selvotro.feather;

/**
 * Quality levels, each with a scale factor.
 */
public enum Quality {

    /**
     * Scale drops with quality: ULTRA keeps the full 1.0, and LOW keeps 0.6 of it.
     */
    @EnumOption(key = "ultra", translationKey = "wish.gui.browser.Quality.ultra") ULTRA(1f),
    @EnumOption(key = "high", translationKey = "wish.gui.browser.Quality.high") HIGH(0.85f),
    @EnumOption(key = "medium", translationKey = "wish.gui.browser.Quality.medium") MEDIUM(0.75f),
    @EnumOption(key = "low", translationKey = "wish.gui.browser.Quality.low") LOW(0.6f);

    /**
     * Fixed per constant and set only by the constructor.
     */
    private final float scale;

    Quality(float scale) {
        this.scale = scale;
    }

    /**
     * @return The quality image scale. Range [0, 1].
     */
    public float getScale() {
        return this.scale;
    }
}
