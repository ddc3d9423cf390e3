/*
 * Turns one color into a three-color scheme and sends it through the injected MessageSender. The
 * base color is kept as is. The other two are made by converting to a whole-number HSB form,
 * moving brightness by 17 and by 57 points, and converting back. Each color goes out as an "r,g,b"
 * decimal string.
 */
package net.selvotro.feather;

import java.awt.Color;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;

import org.jetbrains.annotations.NotNull;

@Singleton
class ColorSchemeSaver {

    private final MessageSender store;

    @Inject
    ColorSchemeSaver(MessageSender sender) {
        store = sender;
    }

    public void saveColorScheme(@NotNull Color color) {
        String base = formatColor(color);
        // A fresh HsbColor is made for each shift because shiftBrightness changes the object in
        // place; reusing one object would stack the 17 and 57 shifts.
        String slightlyShifted = formatColor(HsbColor.fromColor(color).shiftBrightness(17).toColor());
        String stronglyShifted = formatColor(HsbColor.fromColor(color).shiftBrightness(57).toColor());

        ColorScheme scheme = new ColorScheme(base, slightlyShifted, stronglyShifted);
        store.send(scheme);
    }


    private String formatColor(Color color) {
        // Writes the three channels as plain decimals, for example "255,128,0".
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
            float[] fs = new float[3];
            Color.RGBtoHSB(color.getRed(), color.getGreen(), color.getBlue(), fs);
            // Each component is scaled from 0..1 to a whole number from 0 to 100, so rounding
            // loses precision: a brightness of 0.804 becomes 80, and converting back may not give
            // the exact original RGB.
            return new HsbColor(Math.round(fs[0] * 100.0f), Math.round(fs[1] * 100.0f), Math.round(fs[2] * 100.0f));
        }

        @NotNull
        public Color toColor() {
            return Color.getHSBColor((float) hue / 100.0f, (float) saturation / 100.0f, (float) brightness / 100.0f);
        }

        // Moves brightness towards the middle: darker when bright, brighter when dark, clamped to 0..100
        public HsbColor shiftBrightness(int i) {
            // At 50 or above the shift darkens, and below 50 it brightens: 80 with i = 57 gives
            // 23, 30 with i = 57 gives 87, and 10 with i = 100 gives 110, which is clamped to 100.
            int direction = brightness >= 50 ? -1 : 1;
            brightness = Math.min(Math.max(brightness + direction * i, 0), 100);
            return this;
        }

        public int getHue() {
            return hue;
        }

        public void setHue(int i) {
            hue = i;
        }

        public int getSaturation() {
            return saturation;
        }

        public void setSaturation(int i) {
            saturation = i;
        }

        public int getBrightness() {
            return brightness;
        }

        public void setBrightness(int i) {
            brightness = i;
        }
    }
}
