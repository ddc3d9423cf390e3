package net.selvotro.feather;

import java.util.Locale;

import org.jetbrains.annotations.Nullable;

/**
 * Hex color strings for the color picker. Colors are written "#RRGGBB" or "#RRGGBBAA" (alpha
 * last); the picker's model is HSVA with hue 0..360, saturation and value 0..100 and alpha 0..1.
 */
public final class ColorParser {

    private ColorParser() {
    }

    /**
     * Parses a hex color for the picker, or returns null when it does not parse. With no model yet,
     * an unparsable value falls back to defaultHex. Without opacity the alpha is always 1. A value
     * with no alpha digits gets alpha 1 when forceAlpha is set or there is no model, else keeps the
     * model's alpha. Greys and black carry no hue, so they keep the model's hue (and black its
     * saturation), and the hue slider does not jump.
     */
    public static @Nullable ParsedColor parseColor(String value, boolean forceAlpha, boolean opacityEnabled,
                                                   String defaultHex, @Nullable ParsedColor previous) {
        ParsedColor parsed = parseHex(value, true);
        if (parsed == null) {
            if (previous != null) {
                return null;
            }
            parsed = parseHex(defaultHex, true);
            if (parsed == null) {
                return null;
            }
        }
        String digits = stripHash(value);
        double alpha;
        if (!opacityEnabled) {
            alpha = 1;
        } else if (digits.length() == 8) {
            alpha = parsed.getAlpha();
        } else {
            alpha = forceAlpha || previous == null ? 1 : previous.getAlpha();
        }
        double hue = parsed.getHue();
        double saturation = parsed.getSaturation();
        if (previous != null && (saturation == 0 || parsed.getValue() == 0)) {
            hue = previous.getHue();
            if (parsed.getValue() == 0) {
                saturation = previous.getSaturation();
            }
        }
        return new ParsedColor(hue, saturation, parsed.getValue(), alpha);
    }

    /**
     * Accepts 3 or 6 hex digits, and 8 when allowAlpha is set, with or without a leading '#'.
     * Returns null for anything else.
     */
    public static @Nullable ParsedColor parseHex(@Nullable String hex, boolean allowAlpha) {
        Rgba rgba = parseRgba(hex, allowAlpha);
        return rgba == null ? null : fromRgba(rgba);
    }

    /**
     * The same color in its usual spelling: uppercase, with '#', 3 digits expanded to 6, and the
     * alpha digits kept only when given. Returns null when the text is no hex color.
     */
    public static @Nullable String normalizeHex(@Nullable String hex) {
        Rgba rgba = parseRgba(hex, true);
        if (rgba == null) {
            return null;
        }
        return toHex(rgba, stripHash(hex).length() == 8);
    }

    /**
     * The color always as "#RRGGBBAA", alpha FF when none is given, or null when it does not parse.
     */
    public static @Nullable String canonicalHex8(@Nullable String hex) {
        Rgba rgba = parseRgba(hex, true);
        return rgba == null ? null : toHex(rgba, true);
    }

    /**
     * Normalizes a picked color for the picker window: "#RRGGBBAA" with opacity, else "#RRGGBB".
     */
    public static @Nullable String parse(@Nullable String hex, boolean opacity) {
        Rgba rgba = parseRgba(hex, true);
        return rgba == null ? null : toHex(rgba, opacity);
    }

    /** Rounds to a whole percent and clamps to 0..100. */
    public static double roundPercent(double percent) {
        return Math.max(0, Math.min(100, Math.round(percent)));
    }

    public static String toHex(ParsedColor color, boolean opacity) {
        return toHex(toRgba(color), opacity);
    }

    public static String toHex(Rgba rgba, boolean opacity) {
        String hex = String.format(Locale.ROOT, "#%02X%02X%02X", rgba.getRed(), rgba.getGreen(), rgba.getBlue());
        return opacity ? hex + String.format(Locale.ROOT, "%02X", rgba.getAlpha()) : hex;
    }

    public static Rgba toRgba(ParsedColor color) {
        double s = color.getSaturation() / 100.0;
        double v = color.getValue() / 100.0;
        double h = (color.getHue() % 360.0) / 60.0;
        double c = v * s;
        double x = c * (1 - Math.abs(h % 2 - 1));
        double r = 0, g = 0, b = 0;
        switch ((int) h) {
            case 0 -> { r = c; g = x; }
            case 1 -> { r = x; g = c; }
            case 2 -> { g = c; b = x; }
            case 3 -> { g = x; b = c; }
            case 4 -> { r = x; b = c; }
            default -> { r = c; b = x; }
        }
        double m = v - c;
        return new Rgba(channel(r + m), channel(g + m), channel(b + m), channel(color.getAlpha()));
    }

    private static ParsedColor fromRgba(Rgba rgba) {
        double r = rgba.getRed() / 255.0;
        double g = rgba.getGreen() / 255.0;
        double b = rgba.getBlue() / 255.0;
        double max = Math.max(r, Math.max(g, b));
        double delta = max - Math.min(r, Math.min(g, b));
        double hue = 0;
        if (delta > 0) {
            if (max == r) {
                hue = 60 * (((g - b) / delta) % 6);
            } else if (max == g) {
                hue = 60 * ((b - r) / delta + 2);
            } else {
                hue = 60 * ((r - g) / delta + 4);
            }
            if (hue < 0) {
                hue += 360;
            }
        }
        double saturation = max == 0 ? 0 : delta / max * 100;
        return new ParsedColor(Math.round(hue), Math.round(saturation), Math.round(max * 100), rgba.getAlpha() / 255.0);
    }

    private static @Nullable Rgba parseRgba(@Nullable String hex, boolean allowAlpha) {
        if (hex == null) {
            return null;
        }
        String digits = stripHash(hex.trim());
        if (!digits.matches("[0-9a-fA-F]+")) {
            return null;
        }
        if (digits.length() == 3) {
            digits = "" + digits.charAt(0) + digits.charAt(0) + digits.charAt(1) + digits.charAt(1)
                    + digits.charAt(2) + digits.charAt(2);
        }
        if (digits.length() != 6 && !(allowAlpha && digits.length() == 8)) {
            return null;
        }
        int r = Integer.parseInt(digits.substring(0, 2), 16);
        int g = Integer.parseInt(digits.substring(2, 4), 16);
        int b = Integer.parseInt(digits.substring(4, 6), 16);
        int a = digits.length() == 8 ? Integer.parseInt(digits.substring(6, 8), 16) : 255;
        return new Rgba(r, g, b, a);
    }

    private static String stripHash(String hex) {
        return hex.startsWith("#") ? hex.substring(1) : hex;
    }

    private static int channel(double unit) {
        return (int) Math.round(Math.max(0, Math.min(1, unit)) * 255);
    }

    /** A color in the picker's model: hue 0..360, saturation and value 0..100, alpha 0..1. */
    public static final class ParsedColor {
        private final double hue;
        private final double saturation;
        private final double value;
        private final double alpha;

        public ParsedColor(double hue, double saturation, double value, double alpha) {
            this.hue = hue;
            this.saturation = saturation;
            this.value = value;
            this.alpha = alpha;
        }

        public double getHue() { return hue; }
        public double getSaturation() { return saturation; }
        public double getValue() { return value; }
        public double getAlpha() { return alpha; }

        public ParsedColor withHue(double hue) {
            return new ParsedColor(hue, saturation, value, alpha);
        }

        public ParsedColor withSaturationValue(double saturation, double value) {
            return new ParsedColor(hue, saturation, value, alpha);
        }

        public ParsedColor withAlpha(double alpha) {
            return new ParsedColor(hue, saturation, value, alpha);
        }
    }

    /** 8-bit channels. */
    public static final class Rgba {
        private final int red;
        private final int green;
        private final int blue;
        private final int alpha;

        public Rgba(int red, int green, int blue, int alpha) {
            this.red = red;
            this.green = green;
            this.blue = blue;
            this.alpha = alpha;
        }

        public int getRed() { return red; }
        public int getGreen() { return green; }
        public int getBlue() { return blue; }
        public int getAlpha() { return alpha; }

        public int toArgb() {
            return alpha << 24 | red << 16 | green << 8 | blue;
        }
    }
}
