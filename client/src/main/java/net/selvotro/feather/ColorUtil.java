/*
 * Packs, unpacks and edits colours held as 0xAARRGGBB ints, and converts between 0..1 floats and
 * 0..255 bytes. It also blends colours linearly, removes section-sign formatting codes from text,
 * and converts between RGB and an HSP model of hue, saturation and perceived brightness. The
 * packing helpers build on argb, and the getters read channels back by shift and mask. The blend
 * methods split channels apart, interpolate them and repack through argb or java.awt.Color.
 * rgbToHsp and hspToRgb share the three luma weights.
 */
package net.selvotro.feather;

import java.awt.Color;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;

public class ColorUtil {
    public static final char sectionSign = '\u00a7';
    /**
     * Matches a section sign followed by one code character 0-9, a-f, k-o or r in either case;
     * stripColorCodes removes every match, e.g. "§aHi§r" becomes "Hi".
     */
    private static final Pattern colorCodePattern = Pattern.compile("(?i)" + sectionSign + "[0-9A-FK-OR]");
    /**
     * The three weights sum to 1, so a grey with every channel at v has perceived brightness v in
     * rgbToHsp.
     */
    private static final double lumaRedWeight = 0.299;
    private static final double lumaGreenWeight = 0.587;
    private static final double lumaBlueWeight = 0.114;

    private ColorUtil() {
    }

    public static int rgb(int red, int green, int blue) {
        return argb(red, green, blue, 0xFF);
    }

    public static int argb(int redByte, int greenByte, int blueByte, int alphaByte) {
        // Each channel is masked to its low 8 bits before shifting, so out-of-range inputs wrap
        // instead of spilling into neighbours: argb(255, 128, 0, 255) is 0xFFFF8000, and a red of
        // 256 becomes 0.
        return (alphaByte & 0xFF) << 24 | (redByte & 0xFF) << 16 | (greenByte & 0xFF) << 8 | (blueByte & 0xFF);
    }

    public static int rgbFromFloats(float red, float green, float blue) {
        return argbFromFloats(red, green, blue, 1.0f);
    }

    public static int argbFromFloats(float red, float green, float blue, float alpha) {
        // Adding 0.5 before the int cast rounds non-negative products to nearest, e.g. 0.5f gives
        // 127.5 + 0.5 = 128. Inputs outside 0..1 are not clamped and wrap through argb's masks.
        return argb((int) (red * 255.0f + 0.5), (int) (green * 255.0f + 0.5), (int) (blue * 255.0f + 0.5), (int) (alpha * 255.0f + 0.5));
    }

    public static int scaleRgb(int argb, float factor) {
        // Alpha is kept while the colour channels are scaled and truncated; results above 255 wrap
        // through argb's mask, e.g. red 200 times 1.5 is 300, stored as 44.
        int red = (int) (((argb >> 16) & 0xFF) * factor);
        int green = (int) (((argb >> 8) & 0xFF) * factor);
        int blue = (int) ((argb & 0xFF) * factor);
        return argb(red, green, blue, (argb >> 24) & 0xFF);
    }

    public static float byteToFloat(int level) {
        return level / 255.0f;
    }

    public static int withRed(int argb, int redByte) {
        // The new byte is not masked here or in withGreen and withBlue, so it must lie in 0..255;
        // larger or negative values set bits of other channels.
        return (argb & 0xFF00FFFF) | (redByte << 16);
    }

    public static int withGreen(int argb, int greenByte) {
        return (argb & 0xFFFF00FF) | (greenByte << 8);
    }

    public static int withBlue(int argb, int blueByte) {
        return (argb & 0xFFFFFF00) | blueByte;
    }

    public static int withAlpha(int argb, int alphaByte) {
        // The shift drops bits past 32, so alphaByte effectively wraps modulo 256, e.g. 300 stores
        // 44.
        return (argb & 0x00FFFFFF) | (alphaByte << 24);
    }

    public static int withAlphaFloat(int argb, float alpha) {
        return withAlpha(argb, floatToByte(alpha));
    }

    public static int multiplyAlpha(int argb, float factor) {
        // The product is truncated, e.g. alpha 255 times 0.5 is 127.5, stored as 127.
        return withAlpha(argb, (int) (getAlpha(argb) * factor));
    }

    public static ColorSetting blendStyles(@NotNull ColorSetting from, @NotNull ColorSetting to, float blend) {
        blend = MathUtils.saturate(blend);
        // Two chroma styles stay chroma with from's colour, and blend is ignored. With one chroma
        // side, that side is replaced by the current Fonts.rainbowColor() value read with its
        // alpha, and the result is a plain non-chroma colour.
        if (from.isChroma() && to.isChroma()) {
            return new ColorSetting(true, from.getColor());
        }

        Color fromColor = from.isChroma() ? new Color(Fonts.rainbowColor(), true) : from.getColor();
        Color toColor = to.isChroma() ? new Color(Fonts.rainbowColor(), true) : to.getColor();

        return new ColorSetting(false, blendColors(fromColor, toColor, blend));
    }

    public static Color blendColors(@NotNull Color from, @NotNull Color to, float blend) {
        blend = MathUtils.saturate(blend);

        final float r = from.getRed() + (to.getRed() - from.getRed()) * blend;
        final float g = from.getGreen() + (to.getGreen() - from.getGreen()) * blend;
        final float b = from.getBlue() + (to.getBlue() - from.getBlue()) * blend;
        final float a = from.getAlpha() + (to.getAlpha() - from.getAlpha()) * blend;

        // The casts truncate, e.g. red 0 to 255 at blend 0.5 gives 127.5 and stores 127.
        return new Color((int) r, (int) g, (int) b, (int) a);
    }

    public static int blendArgb(int fromArgb, int toArgb, float blend) {
        blend = MathUtils.saturate(blend);

        // Uses the same truncating per-channel interpolation as blendColors, applied to packed
        // ints and repacked with argb.
        final float r = getRed(fromArgb) + (getRed(toArgb) - getRed(fromArgb)) * blend;
        final float g = getGreen(fromArgb) + (getGreen(toArgb) - getGreen(fromArgb)) * blend;
        final float b = getBlue(fromArgb) + (getBlue(toArgb) - getBlue(fromArgb)) * blend;
        final float a = getAlpha(fromArgb) + (getAlpha(toArgb) - getAlpha(fromArgb)) * blend;

        return argb((int) r, (int) g, (int) b, (int) a);
    }

    public static String stripColorCodes(String input) {
        if (input == null) {
            // Null passes through as null instead of throwing.
            return null;
        }

        return colorCodePattern.matcher(input).replaceAll("");
    }

    public static int reverseBytes(int value) {
        // Reverses the four bytes, turning 0xAARRGGBB into 0xBBGGRRAA, e.g. 0x11223344 becomes
        // 0x44332211.
        return (value & 0xFF) << 24
                | (value & 0xFF00) << 8
                | (value & 0xFF0000) >>> 8
                | (value >>> 24) & 0xFF;
    }

    public static int rotateLeft8(int argb) {
        // Rotates left by one byte, turning ARGB into RGBA order, e.g. 0x11223344 becomes
        // 0x22334411.
        return ((argb & 0x00FFFFFF) << 8) | ((argb & 0xFF000000) >>> 24);
    }

    public static int getRed(int argb) {
        return (argb >> 16) & 0xFF;
    }

    public static int getGreen(int argb) {
        return (argb >> 8) & 0xFF;
    }

    public static int getBlue(int argb) {
        return argb & 0xFF;
    }

    public static int getAlpha(int argb) {
        return (argb >> 24) & 0xFF;
    }

    public static float alphaFloat(int argb) {
        return getAlpha(argb) / 255.0f;
    }

    public static float redFloat(int argb) {
        return getRed(argb) / 255.0f;
    }

    public static float greenFloat(int argb) {
        return getGreen(argb) / 255.0f;
    }

    public static float blueFloat(int argb) {
        return getBlue(argb) / 255.0f;
    }

    public static int pack(int high, int low) {
        // low is not masked, so it must be in 0..0xFFFF or it overlaps high; high keeps only its
        // low 16 bits after the shift.
        return high << 16 | low;
    }

    public static int lowHalf(int packed) {
        return packed & 0xFFFF;
    }

    /** Block light half of packed light-map coordinates, as the light-map sampler takes it. */
    public static int blockLight(int lightCoords) {
        return lightCoords & 0xFFFF;
    }

    /** Sky light half of packed light-map coordinates. */
    public static int skyLight(int lightCoords) {
        return (lightCoords >>> 16) & 0xFFFF;
    }

    /**
     * Like blendStyles, for colour settings: two chroma sides stay chroma with from's colour,
     * otherwise a chroma side stands as its current rainbow colour.
     */
    public static ColorSetting interpolateChroma(@NotNull ColorSetting from, @NotNull ColorSetting to, float blend) {
        if (from.isChroma() && to.isChroma()) {
            return new ColorSetting(true, from.getColor());
        }
        // blend is not saturated here because blendColors passes it through MathUtils.saturate
        // itself.
        Color fromColor = new Color(from.getChromaRgb(), true);
        Color toColor = new Color(to.getChromaRgb(), true);
        return new ColorSetting(false, blendColors(fromColor, toColor, blend));
    }

    public static int extractRed(int argb) {
        // Gives the same result as getRed.
        return (argb >> 16) & 0xFF;
    }

    public static int floatToByte(float f) {
        // Rounds to nearest like argbFromFloats but neither clamps nor masks, e.g. 1.2f gives 306.
        return (int) (f * 255.0f + 0.5);
    }

    /**
     * Returns {h, s, p}: h in sixths of a turn, s as 1 - min/max, and p as the square root of the
     * luma-weighted sum of squares, in the same scale as the inputs. Pure red (1, 0, 0) takes the
     * b >= g branch and gives h = 1.0, s = 1 and p = sqrt(0.299), about 0.547.
     */
    public static double[] rgbToHsp(double r, double g, double b) {
        double h, s, p;
        p = Math.sqrt(r * r * lumaRedWeight
                + g * g * lumaGreenWeight
                + b * b * lumaBlueWeight);
        // Handling equal channels first keeps every divisor below non-zero: in each branch the
        // subtracted channel is strictly below the largest unless all three are equal.
        if (r == g && r == b) {
            h = 0; // achromatic
            s = 0;
        } else {
            if (r >= g && r >= b) {   // r is largest
                if (b >= g) {
                    h = 6 / 6.0 - 1 / 6.0 * (b - g) / (r - g);
                    s = 1 - g / r;
                } else {
                    h = 0 / 6.0 + 1 / 6.0 * (g - b) / (r - b);
                    s = 1 - b / r;
                }
            } else if (g >= r && g >= b) {  // g is largest
                if (r >= b) {
                    h = 2 / 6.0 - 1 / 6.0 * (r - b) / (g - b);
                    s = 1 - b / g;
                } else {
                    h = 2 / 6.0 + 1 / 6.0 * (b - r) / (g - r);
                    s = 1 - r / g;
                }
            } else {                        // b is largest
                if (g >= r) {
                    h = 4 / 6.0 - 1 / 6.0 * (g - r) / (b - r);
                    s = 1 - r / b;
                } else {
                    h = 4 / 6.0 + 1 / 6.0 * (r - g) / (b - g);
                    s = 1 - g / b;
                }
            }
        }
        return new double[]{h, s, p};
    }

    public static double[] hspToRgb(double h, double s, double p) {
        double part;
        // Since s = 1 - min/max, this recovers the ratio of smallest to largest channel. When it
        // is 0 (s = 1) the smallest channel is 0, and the second set of branches solves without
        // it.
        double minOverMax = 1 - s;
        double r, g, b;

        if (minOverMax > 0) {
            // Each branch covers one sixth of the hue circle and rescales h to a 0..1 position
            // inside it, mirrored in alternate sectors. It then solves the brightness equation for
            // the smallest channel, takes the largest as smallest / minOverMax, and interpolates
            // the middle one.
            if (h < 1 / 6.0) {   //  R > G > B
                h = 6 * (h - 0 / 6.0);
                part = 1 + h * (1 / minOverMax - 1);
                b = p / Math.sqrt(lumaRedWeight / minOverMax / minOverMax
                        + lumaGreenWeight * part * part
                        + lumaBlueWeight);
                r = (b) / minOverMax;
                g = b + h * (r - b);
            } else if (h < 2 / 6.0) {  //  G > R > B
                h = 6 * (-h + 2 / 6.0);
                part = 1 + h * (1 / minOverMax - 1);
                b = p / Math.sqrt(lumaGreenWeight / minOverMax / minOverMax
                        + lumaRedWeight * part * part
                        + lumaBlueWeight);
                g = (b) / minOverMax;
                r = b + h * (g - b);
            } else if (h < 3 / 6.0) {  //  G > B > R
                h = 6 * (h - 2 / 6.0);
                part = 1 + h * (1 / minOverMax - 1);
                r = p / Math.sqrt(lumaGreenWeight / minOverMax / minOverMax
                        + lumaBlueWeight * part * part
                        + lumaRedWeight);
                g = (r) / minOverMax;
                b = r + h * (g - r);
            } else if (h < 4 / 6.0) {  //  B > G > R
                h = 6 * (-h + 4 / 6.0);
                part = 1 + h * (1 / minOverMax - 1);
                r = p / Math.sqrt(lumaBlueWeight / minOverMax / minOverMax
                        + lumaGreenWeight * part * part
                        + lumaRedWeight);
                b = (r) / minOverMax;
                g = r + h * (b - r);
            } else if (h < 5 / 6.0) {  //  B > R > G
                h = 6 * (h - 4 / 6.0);
                part = 1 + h * (1 / minOverMax - 1);
                g = p / Math.sqrt(lumaBlueWeight / minOverMax / minOverMax
                        + lumaRedWeight * part * part
                        + lumaGreenWeight);
                b = (g) / minOverMax;
                r = g + h * (b - g);
            } else {    //  R > B > G
                h = 6 * (-h + 6 / 6.0);
                part = 1 + h * (1 / minOverMax - 1);
                g = p / Math.sqrt(lumaRedWeight / minOverMax / minOverMax
                        + lumaBlueWeight * part * part
                        + lumaGreenWeight);
                r = (g) / minOverMax;
                b = g + h * (r - g);
            }
        } else {
            if (h < 1 / 6.0) {   //  R > G > B
                h = 6 * (h - 0 / 6.0);
                r = Math.sqrt(p * p / (lumaRedWeight + lumaGreenWeight * h * h));
                g = (r) * h;
                b = 0;
            } else if (h < 2 / 6.0) {  //  G > R > B
                h = 6 * (-h + 2 / 6.0);
                g = Math.sqrt(p * p / (lumaGreenWeight + lumaRedWeight * h * h));
                r = (g) * h;
                b = 0;
            } else if (h < 3 / 6.0) {  //  G > B > R
                h = 6 * (h - 2 / 6.0);
                g = Math.sqrt(p * p / (lumaGreenWeight + lumaBlueWeight * h * h));
                b = (g) * h;
                r = 0;
            } else if (h < 4 / 6.0) {  //  B > G > R
                h = 6 * (-h + 4 / 6.0);
                b = Math.sqrt(p * p / (lumaBlueWeight + lumaGreenWeight * h * h));
                g = (b) * h;
                r = 0;
            } else if (h < 5 / 6.0) {  //  B > R > G
                h = 6 * (h - 4 / 6.0);
                b = Math.sqrt(p * p / (lumaBlueWeight + lumaRedWeight * h * h));
                r = (b) * h;
                g = 0;
            } else {    //  R > B > G
                // A hue of 1.0 lands here with h rescaled to 0, so pure red from rgbToHsp comes
                // back as r = sqrt(p * p / 0.299) = 1 and g = b = 0.
                h = 6 * (-h + 6 / 6.0);
                r = Math.sqrt(p * p / (lumaRedWeight + lumaBlueWeight * h * h));
                b = (r) * h;
                g = 0;
            }
        }
        // Channels come back in the scale of p, without clamping.
        return new double[]{r, g, b};
    }
}
