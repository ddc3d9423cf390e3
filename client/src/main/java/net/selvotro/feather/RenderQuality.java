/*
 * Quality levels, each with a config key, a translation key and a scale factor running from 1 for
 * ULTRA through 0.85 and 0.75 down to 0.6 for LOW.
 */
package net.selvotro.feather;

public enum RenderQuality {
    @EnumOption(key = "ultra", translationKey = "feather.gui.browser.Quality.ultra")
    ULTRA(1F),
    @EnumOption(key = "high", translationKey = "feather.gui.browser.Quality.high")
    HIGH(0.85F),
    @EnumOption(key = "medium", translationKey = "feather.gui.browser.Quality.medium")
    MEDIUM(0.75F),
    @EnumOption(key = "low", translationKey = "feather.gui.browser.Quality.low")
    LOW(0.6F);

    private final float scale;

    RenderQuality(float scale) {
        this.scale = scale;
    }

    public float getScale() {
        return this.scale;
    }
}
