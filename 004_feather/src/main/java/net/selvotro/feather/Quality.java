/*
 * Render quality levels, each with a scale factor running from 1.0 for ULTRA down to 0.60 for LOW,
 * and a translation id and key for its label.
 */
package net.selvotro.feather;

public enum Quality {
    @Translation(id = "ultra", key = "feather.gui.browser.Quality.ultra")
    ULTRA(1.0f),
    @Translation(id = "high", key = "feather.gui.browser.Quality.high")
    HIGH(0.85f),
    @Translation(id = "medium", key = "feather.gui.browser.Quality.medium")
    MEDIUM(0.75f),
    @Translation(id = "low", key = "feather.gui.browser.Quality.low")
    LOW(0.60f);

    private final float scale;

    Quality(float scale) {
        this.scale = scale;
    }

    public float getScale() {
        return scale;
    }
}
