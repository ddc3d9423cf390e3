/*
 * Derives three UI colors from one base color and sends them to the frontend as "red,green,blue"
 * strings in a UiColorSettings message. The first is the base color. The second and third shift
 * HSB brightness by 17 and 57 percentage points, toward the opposite end of the scale from where
 * the base sits.
 */
package net.selvotro.feather;

import java.awt.Color;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;

import org.jetbrains.annotations.NotNull;

@Singleton
class SceneColorSender {
    private final MessageSender connection;

    @Inject
    SceneColorSender(MessageSender connection) {
        this.connection = connection;
    }

    public void send(@NotNull Color color) {
        String r = this.formatColor(color);
        // Each shift starts from a fresh HsbColor, because adjustBrightness changes the instance
        // in place. Both shifts are therefore measured from the base brightness, not stacked.
        Color adjusted = HsbColor.fromColor(color).adjustBrightness(17).toColor();
        String g = this.formatColor(adjusted);
        Color derived = HsbColor.fromColor(color).adjustBrightness(57).toColor();
        String b = this.formatColor(derived);
        UiColorSettings message = new UiColorSettings(r, g, b);
        this.connection.sendToFrontend(message);
    }

    private String formatColor(Color color) {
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
            float[] hsbArray = new float[3];
            Color.RGBtoHSB(color.getRed(), color.getGreen(), color.getBlue(), hsbArray);
            return new HsbColor(Math.round(hsbArray[0] * 100.0F), Math.round(hsbArray[1] * 100.0F), Math.round(hsbArray[2] * 100.0F));
        }

        @NotNull
        public Color toColor() {
            return Color.getHSBColor((float) this.hue / 100.0F, (float) this.saturation / 100.0F, (float) this.brightness / 100.0F);
        }

        public HsbColor adjustBrightness(int amount) {
            // Colors darker than 50 get brighter and the rest get darker, and the result is
            // clamped to 0 through 100. A brightness of 30 gives 47 and 87; a brightness of 80
            // gives 63 and 23.
            int factor = this.brightness < 50 ? 1 : -1;
            int newBrightness = this.brightness + factor * amount;
            this.brightness = Math.min(Math.max(newBrightness, 0), 100);
            return this;
        }

        public int getHue() {
            return this.hue;
        }

        public void setHue(int hue) {
            this.hue = hue;
        }

        public int getSaturation() {
            return this.saturation;
        }

        public void setSaturation(int saturation) {
            this.saturation = saturation;
        }

        public int getBrightness() {
            return this.brightness;
        }

        public void setBrightness(int brightness) {
            this.brightness = brightness;
        }
    }
}
