/*
 * Derives a three-colour UI palette from one main colour and pushes it to the frontend. sendColors
 * formats the main colour plus two brightness-shifted variants, wraps the three in a
 * UiColorSettings and hands it to the injected MessageSender. HsbColor does the shift: it converts
 * to hue, saturation and brightness on a 0..100 scale, moves brightness away from the middle and
 * converts back.
 */
package net.selvotro.feather;

import java.awt.Color;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;

import org.jetbrains.annotations.NotNull;

/**
 * Sends the given main color's theme to the frontend.
 */
@Singleton
class ColorSchemeSender {
  private final MessageSender messenger;

  @Inject
  ColorSchemeSender(MessageSender messagingHandler) {
    this.messenger = messagingHandler;
  }

  public void sendColors(@NotNull Color color) {
    // Main Color
    String primaryColor = this.toHex(color);
    // A fresh HsbColor is built for each variant because adjustBrightness changes and returns the
    // same instance, so reusing one would stack both shifts. For a main colour of brightness 80
    // the two variants sit at 63 and 23.
    String primaryContrastColor = this.toHex(HsbColor.fromColor(color)
      .adjustBrightness(17).toColor());

    String secondaryContrastColor = this.toHex(HsbColor.fromColor(color)
      .adjustBrightness(57).toColor());

    UiColorSettings setUIColors = new UiColorSettings(primaryColor, primaryContrastColor, secondaryContrastColor);
    this.messenger.sendToFrontend(setUIColors);
  }

  private String toHex(Color color) {
    return String.format(
      "",
      color.getRed(),
      color.getGreen(),
      color.getBlue()
    );
  }

  /** Hue, saturation and brightness, each scaled to 0..100. */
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
      Color.RGBtoHSB(
        color.getRed(),
        color.getGreen(),
        color.getBlue(),
        hsb
      );
      return new HsbColor(
        Math.round(hsb[0] * 100),
        Math.round(hsb[1] * 100),
        Math.round(hsb[2] * 100)
      );
    }

    @NotNull
    public Color toColor() {
      return Color.getHSBColor(this.hue / 100f,
        this.saturation / 100f,
        this.brightness / 100f
      );
    }

    /**
     * Moves brightness toward whichever end is farther away: at 50 or above it subtracts modifier,
     * below 50 it adds it, then clamps to 0..100. Brightness 30 with modifier 57 gives 87, and
     * brightness 60 with 57 gives 3.
     */
    public HsbColor adjustBrightness(int modifier) {
      int sig;
      if (this.brightness >= 50) {
        sig = -1;
      } else {
        sig = 1;
      }
      this.brightness = Math.min(Math.max(this.brightness + (sig * modifier), 0), 100);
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
