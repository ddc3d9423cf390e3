package net.selvotro.feather;

/**
 * Scales fall from 1 for ULTRA to 0.6 for LOW. The annotation ids and translation keys are fixed
 * strings, so renaming a constant leaves them unchanged.
 */
public enum BrowserQuality {

    @EnumOption(translationKey = "feather.gui.browser.Quality.ultra", id = "ultra")
    ULTRA(1f),
    @EnumOption(translationKey = "feather.gui.browser.Quality.high", id = "high")
    HIGH(0.85f),
    @EnumOption(translationKey = "feather.gui.browser.Quality.medium", id = "medium")
    MEDIUM(0.75f),
    @EnumOption(translationKey = "feather.gui.browser.Quality.low", id = "low")
    LOW(0.6f);

    private final float scale;

    BrowserQuality(float scale) {
        this.scale = scale;
    }

    public float getScale() {
        return scale;
    }
}
