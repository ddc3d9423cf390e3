/*
 * Turns one base color into three "r,g,b" strings and sends them as a UiColorSettings payload
 * through the injected WindowLauncher. HsbColor derives the two text shades: it stores hue,
 * saturation and brightness as rounded whole percentages and moves brightness away from the
 * midpoint.
 */
package net.selvotro.feather;

import java.awt.Color;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;

import org.jetbrains.annotations.NotNull;

@Singleton
class ColorTextSyncer {

    private final WindowLauncher store;

    @Inject
    ColorTextSyncer(WindowLauncher store) {
        this.store = store;
    }

    /**
     * Sends the color and two brightness-adjusted variants of it to the frontend.
     * @param color Base color
     */
    public void sync(@NotNull Color color){
        String mainColor = formatRgb(color);
        // Each shade builds a fresh HsbColor, because adjustBrightness changes the instance it
        // returns; reusing one would stack 17 and 57.
        String textColor = formatRgb(HsbColor.fromColor(color).adjustBrightness(17).toColor());
        String lightTextColor = formatRgb(HsbColor.fromColor(color).adjustBrightness(57).toColor());
        UiColorSettings payload = new UiColorSettings(mainColor, textColor, lightTextColor);
        store.openInFrontend(payload);
    }

    private String formatRgb(Color color) {
        // For example, Color(255,128,0) becomes "255,128,0", with no spaces.
        return String.format("%s,%s,%s", color.getRed(), color.getGreen(), color.getBlue());
    }

    static class HsbColor {
        private int hue;
        private int saturation;
        private int brightness;

        private HsbColor(int hue, int saturation, int brightness) {
            this.hue = hue;
            this.saturation = saturation;
            this.brightness = brightness;
        }

        @NotNull
        public static HsbColor fromColor(@NotNull Color color) {
            float[] hsb = new float[3];
            Color.RGBtoHSB(color.getRed(), color.getGreen(), color.getBlue(), hsb);
            // Rounding to whole percents means converting back may not give exactly the input
            // color.
            return new HsbColor(Math.round(hsb[0] * 100), Math.round(hsb[1] * 100), Math.round(hsb[2] * 100));
        }

        @NotNull
        public Color toColor() {
            return Color.getHSBColor(hue / 100f, saturation / 100f, brightness / 100f);
        }

        public HsbColor adjustBrightness(int amount) {
            // Brightness of 50 or more is darkened and below 50 is lightened, clamped to 0..100;
            // for example, 100 with 17 gives 83 and 30 with 57 gives 87.
            int multiplier = brightness >= 50 ? -1 : 1;
            brightness = Math.min(Math.max(brightness + multiplier * amount, 0), 100);
            return this;
        }

        public int getHue() {
            return hue;
        }

        public void setHue(int hue) {
            this.hue = hue;
        }

        public int getSaturation() {
            return saturation;
        }

        public void setSaturation(int saturation) {
            this.saturation = saturation;
        }

        public int getBrightness() {
            return brightness;
        }

        public void setBrightness(int brightness) {
            this.brightness = brightness;
        }

    }
}
