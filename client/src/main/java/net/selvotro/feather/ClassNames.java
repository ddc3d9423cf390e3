package net.selvotro.feather;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.jetbrains.annotations.Nullable;

/**
 * Parsers for the values of markup attributes and style declarations: numbers, lengths, times,
 * colours, enum keywords and the lists they come in. Malformed text throws
 * {@link AttributeException}.
 */
public final class ClassNames {

    private ClassNames() {
    }

    /** Splits on whitespace outside parentheses, so "1px rgb(0, 0, 0)" gives two parts. */
    public static List<String> splitSpaceList(String value) {
        return splitTopLevel(value, ' ');
    }

    /** Splits on commas outside parentheses; parts are trimmed and empty ones dropped. */
    public static List<String> splitCommaList(String value) {
        return splitTopLevel(value, ',');
    }

    private static List<String> splitTopLevel(String value, char separator) {
        List<String> parts = new ArrayList<>();
        StringBuilder current = new StringBuilder();
        int depth = 0;
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c == '(') {
                depth++;
            } else if (c == ')') {
                depth = Math.max(0, depth - 1);
            }
            boolean split = depth == 0 && (separator == ' ' ? Character.isWhitespace(c) : c == separator);
            if (split) {
                addPart(parts, current);
            } else {
                current.append(c);
            }
        }
        addPart(parts, current);
        return parts;
    }

    private static void addPart(List<String> parts, StringBuilder current) {
        String part = current.toString().trim();
        if (!part.isEmpty()) {
            parts.add(part);
        }
        current.setLength(0);
    }

    /** The text between the parentheses of {@code name(...)}, or null when value is no such call. */
    @Nullable
    public static String extractArgs(String value, String name) {
        String v = value.trim();
        if (v.length() > name.length() + 1 && v.regionMatches(true, 0, name, 0, name.length())
                && v.charAt(name.length()) == '(' && v.endsWith(")")) {
            return v.substring(name.length() + 1, v.length() - 1).trim();
        }
        return null;
    }

    public static String unquote(String value) {
        String v = value.trim();
        if (v.length() >= 2 && (v.charAt(0) == '"' || v.charAt(0) == '\'') && v.charAt(v.length() - 1) == v.charAt(0)) {
            return v.substring(1, v.length() - 1);
        }
        return v;
    }

    public static String parseString(String value) {
        return unquote(value);
    }

    /** A @keyframes name as animations refer to it: unquoted and trimmed. */
    public static String normalizeName(String name) {
        return unquote(name).trim();
    }

    public static boolean parseBoolean(String value) {
        String v = value.trim().toLowerCase(Locale.ROOT);
        return switch (v) {
            case "true" -> true;
            case "false" -> false;
            default -> throw new AttributeException("Expected true or false, got '" + value + "'");
        };
    }

    public static float parseNumber(String value) {
        try {
            return Float.parseFloat(value.trim());
        } catch (NumberFormatException e) {
            throw new AttributeException("Expected a number, got '" + value + "'");
        }
    }

    public static int parseInteger(String value) {
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            throw new AttributeException("Expected an integer, got '" + value + "'");
        }
    }

    /**
     * The constant named by a keyword: "flex-start" gives FLEX_START. Dashes and underscores are
     * ignored when no name matches exactly, so "nowrap" gives NO_WRAP.
     */
    public static <E extends Enum<E>> E parseEnum(Class<E> type, String value) {
        String name = value.trim().toUpperCase(Locale.ROOT).replace('-', '_');
        String loose = name.replace("_", "");
        E looseMatch = null;
        for (E constant : type.getEnumConstants()) {
            if (constant.name().equals(name)) {
                return constant;
            }
            if (constant.name().replace("_", "").equals(loose)) {
                looseMatch = constant;
            }
        }
        if (looseMatch != null) {
            return looseMatch;
        }
        throw new AttributeException("Unknown " + type.getSimpleName() + " '" + value + "'");
    }

    /** True for a number with a unit of s or ms, such as "0.3s" or "150ms". */
    public static boolean isTime(String value) {
        String v = value.trim().toLowerCase(Locale.ROOT);
        String number = v.endsWith("ms") ? v.substring(0, v.length() - 2) : v.endsWith("s") ? v.substring(0, v.length() - 1) : null;
        return number != null && isNumber(number);
    }

    /** Seconds: "0.3s" and "300ms" both give 0.3. */
    public static float parseTime(String value) {
        String v = value.trim().toLowerCase(Locale.ROOT);
        if (v.endsWith("ms")) {
            return parseNumber(v.substring(0, v.length() - 2)) / 1000f;
        }
        if (v.endsWith("s")) {
            return parseNumber(v.substring(0, v.length() - 1));
        }
        throw new AttributeException("Expected a time in s or ms, got '" + value + "'");
    }

    /** True for a number, with or without "px". */
    public static boolean isLengthToken(String value) {
        String v = value.trim().toLowerCase(Locale.ROOT);
        return isNumber(v.endsWith("px") ? v.substring(0, v.length() - 2) : v);
    }

    /** Pixels: "4px" and "4" both give 4. */
    public static float parseLength(String value) {
        String v = value.trim().toLowerCase(Locale.ROOT);
        if (!isLengthToken(v)) {
            throw new AttributeException("Expected a length in px, got '" + value + "'");
        }
        return parseNumber(v.endsWith("px") ? v.substring(0, v.length() - 2) : v);
    }

    /** A layout length: auto, a keyword size, a percentage, rem or pixels. */
    public static LayoutValue parseLayoutValue(String value) {
        String v = value.trim().toLowerCase(Locale.ROOT);
        switch (v) {
            case "auto":
                return LayoutValue.getAuto();
            case "max-content":
                return LayoutValue.getMaxContent();
            case "fit-content":
                return LayoutValue.getFitContent();
            case "stretch":
                return LayoutValue.getStretch();
            default:
                break;
        }
        if (v.endsWith("%")) {
            return LayoutValue.ofPercent(parseNumber(v.substring(0, v.length() - 1)));
        }
        if (v.endsWith("rem")) {
            return LayoutValue.ofRem(parseNumber(v.substring(0, v.length() - 3)));
        }
        return LayoutValue.ofPoints(parseLength(v));
    }

    /** Top, right, bottom, left from one to four values, as in CSS margin and padding. */
    public static LayoutValue[] parseEdgeValues(String value) {
        List<String> parts = splitSpaceList(value);
        if (parts.isEmpty() || parts.size() > 4) {
            throw new AttributeException("Expected 1 to 4 values, got '" + value + "'");
        }
        LayoutValue[] v = new LayoutValue[parts.size()];
        for (int i = 0; i < v.length; i++) {
            v[i] = parseLayoutValue(parts.get(i));
        }
        return switch (v.length) {
            case 1 -> new LayoutValue[]{v[0], v[0], v[0], v[0]};
            case 2 -> new LayoutValue[]{v[0], v[1], v[0], v[1]};
            case 3 -> new LayoutValue[]{v[0], v[1], v[2], v[1]};
            default -> v;
        };
    }

    /** Top-left, top-right, bottom-right, bottom-left from one to four lengths, as in CSS border-radius. */
    public static float[] parseFloatQuad(String value) {
        List<String> parts = splitSpaceList(value);
        if (parts.isEmpty() || parts.size() > 4) {
            throw new AttributeException("Expected 1 to 4 lengths, got '" + value + "'");
        }
        float[] v = new float[parts.size()];
        for (int i = 0; i < v.length; i++) {
            v[i] = parseLength(parts.get(i));
        }
        return switch (v.length) {
            case 1 -> new float[]{v[0], v[0], v[0], v[0]};
            case 2 -> new float[]{v[0], v[1], v[0], v[1]};
            case 3 -> new float[]{v[0], v[1], v[2], v[1]};
            default -> v;
        };
    }

    /**
     * A point as fractions of the box, x then y: keywords (left, center, right, top, bottom),
     * percentages or plain fractions. One value sets x and centres y, as in CSS.
     */
    public static float[] parseFloatPair(String value) {
        List<String> parts = splitSpaceList(value);
        if (parts.isEmpty() || parts.size() > 2) {
            throw new AttributeException("Expected 1 or 2 values, got '" + value + "'");
        }
        String first = parts.get(0).toLowerCase(Locale.ROOT);
        String second = parts.size() > 1 ? parts.get(1).toLowerCase(Locale.ROOT) : "center";
        // A vertical keyword first ("top left") swaps the pair into x, y order.
        if (first.equals("top") || first.equals("bottom")) {
            String swap = first;
            first = second;
            second = swap;
        }
        return new float[]{parseFraction(first), parseFraction(second)};
    }

    private static float parseFraction(String value) {
        return switch (value) {
            case "left", "top" -> 0f;
            case "center" -> 0.5f;
            case "right", "bottom" -> 1f;
            default -> value.endsWith("%") ? parseNumber(value.substring(0, value.length() - 1)) / 100f : parseNumber(value);
        };
    }

    /** Degrees; deg, rad, turn and unitless degrees are accepted. */
    public static float parseAngle(String value) {
        String v = value.trim().toLowerCase(Locale.ROOT);
        if (v.endsWith("deg")) {
            return parseNumber(v.substring(0, v.length() - 3));
        }
        if (v.endsWith("rad")) {
            return (float) Math.toDegrees(parseNumber(v.substring(0, v.length() - 3)));
        }
        if (v.endsWith("turn")) {
            return parseNumber(v.substring(0, v.length() - 4)) * 360f;
        }
        return parseNumber(v);
    }

    /** A solid colour: #rgb, #rgba, #rrggbb, #rrggbbaa, rgb(), rgba() or transparent. */
    public static Marker5 parseColor(String value) {
        return SolidColor.of(parseArgb(value));
    }

    private static int parseArgb(String value) {
        String v = value.trim().toLowerCase(Locale.ROOT);
        if (v.equals("transparent")) {
            return 0;
        }
        if (v.startsWith("#")) {
            return parseHexArgb(v.substring(1), value);
        }
        String args = extractArgs(v, "rgba");
        if (args == null) {
            args = extractArgs(v, "rgb");
        }
        if (args != null) {
            List<String> parts = splitCommaList(args);
            if (parts.size() != 3 && parts.size() != 4) {
                throw new AttributeException("rgb() takes 3 or 4 values, got '" + value + "'");
            }
            int r = channel(parts.get(0));
            int g = channel(parts.get(1));
            int b = channel(parts.get(2));
            float alpha = parts.size() == 4 ? parseAlpha(parts.get(3)) : 1f;
            return Math.round(Math.max(0f, Math.min(1f, alpha)) * 255f) << 24 | r << 16 | g << 8 | b;
        }
        throw new AttributeException("Expected a colour, got '" + value + "'");
    }

    private static int parseHexArgb(String digits, String value) {
        String hex = digits;
        if (hex.length() == 3 || hex.length() == 4) {
            StringBuilder doubled = new StringBuilder();
            for (char c : hex.toCharArray()) {
                doubled.append(c).append(c);
            }
            hex = doubled.toString();
        }
        try {
            if (hex.length() == 6) {
                return 0xFF000000 | Integer.parseInt(hex, 16);
            }
            if (hex.length() == 8) {
                long rgba = Long.parseLong(hex, 16);
                return (int) ((rgba & 0xFF) << 24 | rgba >>> 8);
            }
        } catch (NumberFormatException ignored) {
            // Falls through to the error below.
        }
        throw new AttributeException("Malformed hex colour '" + value + "'");
    }

    private static int channel(String value) {
        String v = value.trim();
        float c = v.endsWith("%") ? parseNumber(v.substring(0, v.length() - 1)) * 2.55f : parseNumber(v);
        return Math.round(Math.max(0f, Math.min(255f, c)));
    }

    private static float parseAlpha(String value) {
        String v = value.trim();
        return v.endsWith("%") ? parseNumber(v.substring(0, v.length() - 1)) / 100f : parseNumber(v);
    }

    /**
     * A colour, or linear-gradient(angle?, colour position?, ...) with the angle in degrees
     * (180deg, top to bottom, when left out) and positions as percentages.
     */
    public static Marker5 parseBackground(String value) {
        String args = extractArgs(value, "linear-gradient");
        if (args == null) {
            return parseColor(value);
        }
        List<String> parts = splitCommaList(args);
        float angle = 180f;
        if (!parts.isEmpty() && isAngle(parts.get(0))) {
            angle = parseAngle(parts.remove(0));
        }
        if (parts.size() < 2) {
            throw new AttributeException("A gradient needs at least two colours, got '" + value + "'");
        }
        int[] colors = new int[parts.size()];
        float[] positions = new float[parts.size()];
        boolean allPositioned = true;
        for (int i = 0; i < parts.size(); i++) {
            List<String> stop = splitSpaceList(parts.get(i));
            colors[i] = parseArgb(stop.get(0));
            if (stop.size() > 1) {
                positions[i] = parseAlpha(stop.get(1));
            } else {
                allPositioned = false;
            }
        }
        return allPositioned ? new Gradient(angle, colors, positions) : Gradient.evenlySpaced(angle, colors);
    }

    /**
     * A background (see {@link #parseBackground}) or radial-gradient(shape? (at x% y%)?, colour
     * position?, ...); a circle is circular, an ellipse (the default) fills the box; the centre
     * defaults to 50% 50%.
     */
    public static Marker5 parseFill(String value) {
        String args = extractArgs(value, "radial-gradient");
        if (args == null) {
            return parseBackground(value);
        }
        List<String> parts = splitCommaList(args);
        boolean circular = false;
        float centerX = 0.5f;
        float centerY = 0.5f;
        if (!parts.isEmpty()) {
            List<String> head = splitSpaceList(parts.get(0));
            String first = head.isEmpty() ? "" : head.get(0).toLowerCase(Locale.ROOT);
            if (first.equals("circle") || first.equals("ellipse") || first.equals("at")) {
                parts.remove(0);
                circular = first.equals("circle");
                int at = head.indexOf("at");
                if (at >= 0 && head.size() > at + 1) {
                    centerX = parseAlpha(head.get(at + 1));
                    centerY = head.size() > at + 2 ? parseAlpha(head.get(at + 2)) : centerX;
                }
            }
        }
        if (parts.size() < 2) {
            throw new AttributeException("A gradient needs at least two colours, got '" + value + "'");
        }
        int[] colors = new int[parts.size()];
        float[] positions = new float[parts.size()];
        for (int i = 0; i < parts.size(); i++) {
            List<String> stop = splitSpaceList(parts.get(i));
            colors[i] = parseArgb(stop.get(0));
            positions[i] = stop.size() > 1 ? parseAlpha(stop.get(1)) : (float) i / (parts.size() - 1);
        }
        return new Gradient2(circular, centerX, centerY, colors, positions);
    }

    private static boolean isAngle(String value) {
        String v = value.trim().toLowerCase(Locale.ROOT);
        for (String unit : new String[]{"deg", "rad", "turn"}) {
            if (v.endsWith(unit)) {
                return isNumber(v.substring(0, v.length() - unit.length()));
            }
        }
        return false;
    }

    /**
     * A comma-separated list of shadows, each "inset? x y blur? spread? colour" in any order of
     * colour and lengths; "none" gives an empty list.
     */
    public static List<BoxShadow> parseShadows(String value) {
        List<BoxShadow> shadows = new ArrayList<>();
        if (value.trim().equalsIgnoreCase("none")) {
            return shadows;
        }
        for (String item : splitCommaList(value)) {
            boolean inset = false;
            List<Float> lengths = new ArrayList<>();
            int color = 0xFF000000;
            for (String part : splitSpaceList(item)) {
                if (part.equalsIgnoreCase("inset")) {
                    inset = true;
                } else if (isLengthToken(part)) {
                    lengths.add(parseLength(part));
                } else {
                    color = parseArgb(part);
                }
            }
            if (lengths.size() < 2 || lengths.size() > 4) {
                throw new AttributeException("A shadow takes 2 to 4 lengths, got '" + item + "'");
            }
            shadows.add(new BoxShadow(lengths.get(0), lengths.get(1),
                    lengths.size() > 2 ? lengths.get(2) : 0f,
                    lengths.size() > 3 ? lengths.get(3) : 0f,
                    color, inset));
        }
        return shadows;
    }

    private static boolean isNumber(String value) {
        if (value.isEmpty()) {
            return false;
        }
        try {
            Float.parseFloat(value);
            return !value.endsWith("f") && !value.endsWith("d");
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
