/*
 * Resolves theme color keys to packed 0xAARRGGBB ints, then converts, blends and formats those
 * ints. resolveColor uses a theme's value only when differs lists the key and falls back to the
 * built-in default table otherwise; on both paths, accent depends on the edition flag. The
 * remaining helpers do alpha scaling, channel interpolation, WCAG-style luminance and contrast
 * math, and CSS string output.
 */
package net.selvotro.feather;

import java.util.Locale;
import java.util.Set;

final class ThemeColors {

    private ThemeColors() {}

    static int getDefaultColor(String key) {
        switch (key) {
            case "background":
                return 0xFF0D0F12;
            case "surface":
                return 0xFF0F1215;
            case "surfaceAlt":
                return 0xFF3F4956;
            case "surfaceRaised":
                return 0xFF2C3033;
            case "text":
                return 0xFFEDEDED;
            case "textOnAccent":
                return 0xFFEDEDED;
            case "textMuted":
                return 0xFF7A7A7A;
            case "accent":
                return EditionFlags.isMcpvpEdition() ? 0xFFDD3538 : 0xFFF97316;
            case "accentAlt":
                return 0xFFB32B2D;
            case "success":
                return 0xFF8CCF2D;
            case "warning":
                return 0xFFF8FC42;
            case "danger":
                return 0xFFDD3538;
            case "link":
                return 0xFF32D5DF;
            case "divider":
                return 0xFF171B20;
            case "scrim":
                return 0xFF000000;
            default:
                // Unknown keys get the same value as text.
                return 0xFFEDEDED;
        }
    }

    static String resolveColorKey(String key) {
        return key.equals("accent") && EditionFlags.isMcpvpEdition() ? "mcpvpAccent" : key;
    }

    static int resolveColor(ResolvedTheme theme, Set<String> differs, String key) {
        String source = resolveColorKey(key);
        // The lookup key is prefixed with colors.: in the edition build, accent checks
        // colors.mcpvpAccent, while the default is still looked up by the original key.
        return differs.contains("colors." + source)
                ? theme.getColorOrDefault(source, getDefaultColor(key))
                : getDefaultColor(key);
    }

    static int getAlpha(int color) {
        // The unsigned shift keeps alpha in 0..255 even when the top bit is set.
        return color >>> 24;
    }

    static int withAlpha(int color, float factor) {
        // Scales the existing alpha by a factor clamped to 0..1 and keeps RGB unchanged: alpha 128
        // with factor 0.5 gives 64.
        int alpha = Math.round(getAlpha(color) * Math.max(0f, Math.min(1f, factor)));
        return (alpha << 24) | (color & 0xFFFFFF);
    }

    static int multiplyAlpha(int color, float opacity) {
        float clamped = Math.max(0f, Math.min(1f, opacity));
        // First rounds the clamped opacity to 0..255, then scales that by the existing alpha:
        // opacity 0.5 rounds to 128, which stays 128 when alpha is 255.
        int alpha = Math.round(Math.round(clamped * 255f) * (getAlpha(color) / 255f));
        return (alpha << 24) | (color & 0xFFFFFF);
    }

    static int makeOpaque(int color) {
        return color | 0xFF000000;
    }

    static int lerpColor(int from, int to, float t) {
        int out = 0;
        for (int shift = 0; shift <= 24; shift += 8) {
            int channelFrom = (from >>> shift) & 0xFF;
            int channelTo = (to >>> shift) & 0xFF;
            // Interpolates all four channels, including alpha. t is not clamped, and the & 0xFF
            // wraps any result outside 0..255.
            out |= (Math.round(channelFrom + (channelTo - channelFrom) * t) & 0xFF) << shift;
        }
        return out;
    }

    static int gradientColor(int top, int bottom) {
        // Blends the opaque bottom toward the opaque top by the top's alpha, flattening a
        // translucent top over bottom into one opaque color.
        return makeOpaque(lerpColor(makeOpaque(bottom), makeOpaque(top), getAlpha(top) / 255f));
    }

    static double relativeLuminance(int color) {
        return 0.2126 * linearizeChannel((color >> 16) & 0xFF)
                + 0.7152 * linearizeChannel((color >> 8) & 0xFF)
                + 0.0722 * linearizeChannel(color & 0xFF);
    }

    private static double linearizeChannel(int channel) {
        double c = channel / 255.0;
        // Applies the sRGB-to-linear transfer function that the relative luminance formula needs.
        return c <= 0.04045 ? c / 12.92 : Math.pow((c + 0.055) / 1.055, 2.4);
    }

    static double contrastRatio(int colorA, int colorB) {
        double lumA = relativeLuminance(colorA);
        double lumB = relativeLuminance(colorB);
        // Ranges from 1 for equal luminance up to 21 for black against white.
        return (Math.max(lumA, lumB) + 0.05) / (Math.min(lumA, lumB) + 0.05);
    }

    static String toCssColor(int color) {
        int r = (color >> 16) & 0xFF;
        int g = (color >> 8) & 0xFF;
        int b = color & 0xFF;
        int a = getAlpha(color);
        if (a == 255) {
            return "rgb(" + r + ", " + g + ", " + b + ")";
        }
        // For example, alpha 128 gives 128/255, which is written as 0.502.
        return "rgba(" + r + ", " + g + ", " + b + ", " + formatDecimal(a / 255f, 4) + ")";
    }

    static String toCssPixels(float value) {
        return formatDecimal(value, 2) + "px";
    }

    static String formatDecimal(float value, int decimals) {
        String text = String.format(Locale.ROOT, "%." + decimals + "f", value);
        if (text.indexOf('.') >= 0) {
            // Trailing zeros and a bare point are stripped only when a point exists, so 10 stays
            // 10 at zero decimals, and 0.5000 becomes 0.5.
            text = text.replaceAll("0+$", "").replaceAll("\\.$", "");
        }
        // A value such as -0.00 shrinks to -0, which is normalized to 0.
        return text.equals("-0") ? "0" : text;
    }
}
