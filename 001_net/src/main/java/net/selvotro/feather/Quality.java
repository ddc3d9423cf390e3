package net.selvotro.feather;

/**
 * Quality levels, each with a scale factor.
 */
public enum Quality {

    /**
     * Scale drops with quality: ULTRA keeps the full 1.0, and LOW keeps 0.6 of it.
     */
    @EnumOption(id = "ultra", value = "wish.gui.browser.Quality.ultra") ULTRA(1f),
    @EnumOption(id = "high", value = "wish.gui.browser.Quality.high") HIGH(0.85f),
    @EnumOption(id = "medium", value = "wish.gui.browser.Quality.medium") MEDIUM(0.75f),
    @EnumOption(id = "low", value = "wish.gui.browser.Quality.low") LOW(0.6f);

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
