package net.selvotro.feather;

/**
 * Scales fall from 1 for ULTRA to 0.6 for LOW. The annotation ids and translation keys are fixed
 * strings, so renaming a constant leaves them unchanged.
 */
public enum BrowserQuality {

    @EnumOption(translationKey = "feather.gui.browser.Quality.ultra", key = "ultra")
    ULTRA(1f),
    @EnumOption(translationKey = "feather.gui.browser.Quality.high", key = "high")
    HIGH(0.85f),
    @EnumOption(translationKey = "feather.gui.browser.Quality.medium", key = "medium")
    MEDIUM(0.75f),
    @EnumOption(translationKey = "feather.gui.browser.Quality.low", key = "low")
    LOW(0.6f);

    private final float scale;

    BrowserQuality(float scale) {
        this.scale = scale;
    }

    public float getScale() {
        return scale;
    }
}
