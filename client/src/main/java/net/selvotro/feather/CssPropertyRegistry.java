/*
 * Maps CSS property names to the style keys they write and to a compiler that turns a value string
 * into typed property values. A static block fills one shared concurrent map when the class
 * initialises, so compileValue and targetsOf need no setup. compileValue trims the value, runs the
 * entry's compiler and returns the values it appended. Most longhands go through registerProperty
 * with a single parser, while shorthands such as margin, gap, flex, border and text-shadow write
 * several keys from one string. Text values are validated as translation keys, translated on each
 * read, and recorded in a thread-local set while a caller has one installed.
 */
package net.selvotro.feather;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;
import java.util.function.Supplier;

import org.appliedenergistics.yoga.YogaAlign;
import org.appliedenergistics.yoga.YogaDisplay;
import org.appliedenergistics.yoga.YogaFlexDirection;
import org.appliedenergistics.yoga.YogaJustify;
import org.appliedenergistics.yoga.YogaOverflow;
import org.appliedenergistics.yoga.YogaPositionType;
import org.appliedenergistics.yoga.YogaWrap;

/**
 * Registry of CSS property names.
 *
 * <p>A property name maps to the {@link PropertyKey key}s it writes and a compiler
 * that parses its value into compiled {@link PropertyValue}s. Shorthands such as
 * {@code padding: 1rem 2rem 1.5rem} and longhands such as {@code padding-bottom: 5px}
 * are separate entries writing the same keys.</p>
 *
 * <p>Entries register once at class load and are shared by every caller.</p>
 */
public final class CssPropertyRegistry {

    private CssPropertyRegistry() {
    }

    /** Parses a property value into the compiled values it writes. */
    public interface PropertyCompiler {
        /**
         * Implementations append one value per key they set and throw AttributeException on bad
         * input. They may write fewer keys than the entry lists: border-style solid writes none.
         */
        void compile(String value, List<PropertyValue<?>> out);
    }

    /**
     * One entry: the keys a name may write, reported by targetsOf, and the compiler that produces
     * values for those keys.
     */
    static final class RegisteredProperty {
        final List<PropertyKey<?>> targets;
        final PropertyCompiler compiler;

        RegisteredProperty(final List<? extends PropertyKey<?>> targets, final PropertyCompiler compiler) {
            // List.copyOf makes an unmodifiable copy, so targetsOf can hand the list out directly
            // without callers changing the entry.
            this.targets = List.copyOf(targets);
            this.compiler = compiler;
        }
    }

    /**
     * Keyed by the CSS name exactly as written, with no case folding; a later register call with
     * the same name replaces the earlier entry.
     */
    private static final Map<String, RegisteredProperty> entries = new ConcurrentHashMap<>();

    /**
     * While set on the current thread, collects every key returned by
     * {@link #translationKey(String)}.
     */
    static final ThreadLocal<Set<String>> usedKeys = new ThreadLocal<>();

    public static void register(final String name,
                                final List<? extends PropertyKey<?>> targets, final PropertyCompiler compiler) {
        CssPropertyRegistry.entries.put(name, new RegisteredProperty(targets, compiler));
    }

    /** Convenience for the common one-property, one-parser entry. */
    public static <T> void registerProperty(final PropertyKey<T> property, final Function<String, T> parse) {
        // The entry takes the key's own name and always writes exactly that one key. Any exception
        // from the parser propagates out of compileValue unchanged.
        register(property.getName(), List.of(property),
                (value, out) -> out.add(PropertyValue.of(property, parse.apply(value))));
    }

    public static boolean isRegistered(final String name) {
        return entries.containsKey(name);
    }

    /** Compiles one property value. @throws AttributeException for an unknown name or invalid value. */
    public static List<PropertyValue<?>> compileValue(final String name, final String value) {
        final var entry = entries.get(name);
        // An unknown name fails here, before the value is looked at.
        if (entry == null) {
            throw new AttributeException("Unknown property '" + name + "'");
        }

        // The target count is only a capacity hint; compilers may append fewer values than that.
        final List<PropertyValue<?>> out = new ArrayList<>(entry.targets.size());
        // Trimming here means every compiler sees the value without surrounding whitespace, so '
        // 5px ' reaches the parser as '5px'.
        entry.compiler.compile(value.trim(), out);
        return out;
    }

    /** Property keys a registered entry writes. @throws AttributeException for an unknown name. */
    public static List<PropertyKey<?>> targetsOf(final String name) {
        final var entry = entries.get(name);
        if (entry == null) {
            throw new AttributeException("Unknown property '" + name + "'");
        }
        return entry.targets;
    }

    static {
        // Runs when the class initialises. fontFamilies is initialised later in textual order;
        // this still works because registration only stores the parseFontFamily reference, and the
        // map is read only when a value is compiled.
        registerLayoutProperties();
        registerPaintProperties();
        registerMiscProperties();
        registerBorderProperties();
        registerTextProperties();
        registerTransformProperties();
    }

    private static void registerLayoutProperties() {
        // Every size, edge, position and gap key shares the LayoutValue parser, so they all accept
        // the same value forms.
        for (final PropertyKey<LayoutValue> p : List.of(
                Node2.WIDTH,
                Node2.HEIGHT,
                Node2.MIN_WIDTH,
                Node2.MIN_HEIGHT,
                Node2.MAX_WIDTH,
                Node2.MAX_HEIGHT,
                Node2.FLEX_BASIS,
                Node2.MARGIN_TOP,
                Node2.MARGIN_RIGHT,
                Node2.MARGIN_BOTTOM,
                Node2.MARGIN_LEFT,
                Node2.PADDING_TOP,
                Node2.PADDING_RIGHT,
                Node2.PADDING_BOTTOM,
                Node2.PADDING_LEFT,
                Node2.TOP,
                Node2.RIGHT,
                Node2.BOTTOM,
                Node2.LEFT,
                Node2.ROW_GAP,
                Node2.COLUMN_GAP
        )) {
            registerProperty(p, ClassNames::parseLayoutValue);
        }

        // Enum-valued keys delegate the word-to-constant match to ClassNames.parseEnum with the
        // matching Yoga enum class.
        registerProperty(Node2.FLEX_DIRECTION, v -> ClassNames.parseEnum(YogaFlexDirection.class, v));
        registerProperty(Node2.FLEX_WRAP, v -> ClassNames.parseEnum(YogaWrap.class, v));
        registerProperty(Node2.FLEX_GROW, ClassNames::parseNumber);
        registerProperty(Node2.FLEX_SHRINK, ClassNames::parseNumber);
        registerProperty(Node2.ALIGN_ITEMS, v -> ClassNames.parseEnum(YogaAlign.class, v));
        registerProperty(Node2.ALIGN_SELF, v -> ClassNames.parseEnum(YogaAlign.class, v));
        registerProperty(Node2.ALIGN_CONTENT, v -> ClassNames.parseEnum(YogaAlign.class, v));
        registerProperty(Node2.JUSTIFY_CONTENT, v -> ClassNames.parseEnum(YogaJustify.class, v));
        registerProperty(Node2.DISPLAY, v -> ClassNames.parseEnum(YogaDisplay.class, v));
        registerProperty(Node2.POSITION, v -> ClassNames.parseEnum(YogaPositionType.class, v));
        registerProperty(Node2.OVERFLOW, v -> ClassNames.parseEnum(YogaOverflow.class, v));
        registerProperty(Node2.ASPECT_RATIO, CssPropertyRegistry::parseAspectRatio);
        registerProperty(Node2.FONT_SIZE, ClassNames::parseLength);

        // Shorthands write the same keys as the longhands above.
        registerBox("margin",
                Node2.MARGIN_TOP, Node2.MARGIN_RIGHT,
                Node2.MARGIN_BOTTOM, Node2.MARGIN_LEFT);
        registerBox("padding",
                Node2.PADDING_TOP, Node2.PADDING_RIGHT,
                Node2.PADDING_BOTTOM, Node2.PADDING_LEFT);
        registerBox("inset",
                Node2.TOP, Node2.RIGHT,
                Node2.BOTTOM, Node2.LEFT);
        // One length sets both gaps; two set row then column. For example, '8px' gives row 8px and
        // column 8px, while '8px 4px' gives row 8px and column 4px.
        register("gap", List.of(Node2.ROW_GAP, Node2.COLUMN_GAP), (value, out) -> {
            final var parts = ClassNames.splitSpaceList(value);
            // An empty list or more than two lengths is rejected before anything is written.
            if (parts.isEmpty() || parts.size() > 2) {
                throw new AttributeException("gap takes 1 or 2 lengths");
            }
            final var row = ClassNames.parseLayoutValue(parts.get(0));
            out.add(PropertyValue.of(Node2.ROW_GAP, row));
            out.add(PropertyValue.of(Node2.COLUMN_GAP,
                    parts.size() > 1 ? ClassNames.parseLayoutValue(parts.get(1)) : row));
        });
        // Writes grow, shrink and basis together; see parseFlex for the defaults it fills in.
        register("flex",
                List.of(Node2.FLEX_GROW, Node2.FLEX_SHRINK, Node2.FLEX_BASIS),
                CssPropertyRegistry::parseFlex);
    }

    private static void registerPaintProperties() {
        // CSS `opacity` is a unitless number, `0.5` or `50%`.
        registerProperty(SceneNode.OPACITY, CssPropertyRegistry::parsePercent);
        registerProperty(SceneNode.Z_INDEX, ClassNames::parseInteger);

        registerProperty(Box.BACKGROUND, ClassNames::parseBackground);
        // An alias writing the same BACKGROUND key through the same parser as 'background', so
        // both names accept the same values.
        register("background-color", List.of(Box.BACKGROUND),
                (value, out) -> out.add(PropertyValue.of(Box.BACKGROUND, ClassNames.parseBackground(value))));

        registerProperty(Box.OUTLINE_COLOR, ClassNames::parseColor);
        registerProperty(Box.OUTLINE_WIDTH, ClassNames::parseLength);
        // Shares its keys with the outline-width and outline-color longhands.
        register("outline", List.of(Box.OUTLINE_WIDTH, Box.OUTLINE_COLOR),
                CssPropertyRegistry::parseOutline);

        // The value is a translation key. The key is checked now, and the text is looked up
        // through translated each time the property is read.
        register(TextElement.TEXT.getName(), List.of(TextElement.TEXT),
                (value, out) -> out.add(translated(TextElement.TEXT, value)));
        registerProperty(TextElement.COLOR, ClassNames::parseColor);
        // A boolean switches the shadow on or off; any other value sets the shadow paint.
        register("text-shadow", List.of(TextElement.TEXT_SHADOW, TextElement.TEXT_SHADOW_PAINT),
                CssPropertyRegistry::parseTextShadow);

        // Only the words wrap and nowrap are accepted, mapped to true and false.
        registerProperty(TextElement.TEXT_WRAP, CssPropertyRegistry::parseTextWrap);
        registerProperty(TextElement.LINE_HEIGHT, ClassNames::parseLayoutValue);

        // The value is a translation key.
        register(TextInput.PLACEHOLDER.getName(), List.of(TextInput.PLACEHOLDER),
                (value, out) -> out.add(translated(TextInput.PLACEHOLDER, value)));
    }

    /**
     * 'none' writes both keys, the toggle off and the empty shadow. 'true' or 'false' writes only
     * the toggle and leaves the paint alone. Anything else writes only the paint.
     */
    private static void parseTextShadow(final String value, final List<PropertyValue<?>> out) {
        if (value.equalsIgnoreCase("none")) {
            out.add(PropertyValue.of(TextElement.TEXT_SHADOW, false));
            out.add(PropertyValue.of(TextElement.TEXT_SHADOW_PAINT, TextElement.NO_SHADOW));
        } else if (value.equalsIgnoreCase("true") || value.equalsIgnoreCase("false")) {
            out.add(PropertyValue.of(TextElement.TEXT_SHADOW, ClassNames.parseBoolean(value)));
        } else {
            out.add(PropertyValue.of(TextElement.TEXT_SHADOW_PAINT, parseShadow(value)));
        }
    }

    /**
     * Only the first of a comma list of shadows is kept; an empty list gives NO_SHADOW.
     */
    private static BoxShadow parseShadow(final String value) {
        final var shadows = ClassNames.parseShadows(value);
        return shadows.isEmpty() ? TextElement.NO_SHADOW : shadows.get(0);
    }

    private static void registerBorderProperties() {
        // The array order is top-left, top-right, bottom-right, bottom-left, which is the index
        // order the border-radius shorthand relies on.
        final PropertyKey<Float>[] radii = CssPropertyRegistry.radiiProperties();
        for (final var radius : radii) {
            registerProperty(radius, ClassNames::parseLength);
        }

        register("border-radius", Arrays.asList(radii), (value, out) -> {
            // parseFloatQuad yields four values, written to the radius keys in the array order
            // above.
            final float[] r = ClassNames.parseFloatQuad(value);
            for (int i = 0; i < 4; i++) {
                out.add(PropertyValue.of(radii[i], r[i]));
            }
        });

        final PropertyKey<Float>[] widths = CssPropertyRegistry.widthProperties();
        for (final var width : widths) {
            registerProperty(width, ClassNames::parseLength);
        }

        register("border-width", Arrays.asList(widths), (value, out) -> {
            // Follows the CSS edge rule. For example, '1px 2px' gives top 1, right 2, bottom 1
            // (copied from top) and left 2 (copied from right).
            final var parts = ClassNames.splitSpaceList(value);
            if (parts.isEmpty() || parts.size() > 4) {
                throw new AttributeException("border-width takes 1 to 4 values");
            }
            final float top = ClassNames.parseLength(parts.get(0));
            final float right = parts.size() > 1 ? ClassNames.parseLength(parts.get(1)) : top;
            final float bottom = parts.size() > 2 ? ClassNames.parseLength(parts.get(2)) : top;
            // Left falls back to right, not to top, so the two-value and three-value forms mirror
            // horizontally.
            final float left = parts.size() > 3 ? ClassNames.parseLength(parts.get(3)) : right;
            final float[] w = {top, right, bottom, left};
            for (int i = 0; i < 4; i++) {
                out.add(PropertyValue.of(widths[i], w[i]));
            }
        });

        registerProperty(Box.BORDER_COLOR, ClassNames::parseColor);

        // Only the `<gradient> 1` form is supported.
        register("border-image", List.of(Box.BORDER_COLOR), (value, out) -> {
            // Only the first token is parsed, as a colour into BORDER_COLOR. A second token is
            // allowed only when it is the literal 1.
            final var parts = ClassNames.splitSpaceList(value);
            if (parts.isEmpty() || parts.size() > 2 || (parts.size() == 2 && !parts.get(1).equals("1"))) {
                throw new AttributeException("border-image supports '<gradient> 1' only");
            }
            out.add(PropertyValue.of(Box.BORDER_COLOR, ClassNames.parseColor(parts.get(0))));
        });

        // It is registered against the width keys because 'none' and 'hidden' zero all four
        // widths. 'solid' compiles to an empty list, and any other style throws.
        register("border-style", Arrays.asList(widths), (value, out) -> {
            final String style = value.trim().toLowerCase(Locale.ROOT);
            if (style.equals("none") || style.equals("hidden")) {
                for (final var w : widths) out.add(PropertyValue.of(w, 0.0F));
            } else if (!style.equals("solid")) {
                throw new AttributeException("border-style is solid or none, got '" + value + "'");
            }
            // solid leaves the widths untouched.
        });

        // The full 'border' shorthand writes all four width keys plus the single border colour.
        final List<PropertyKey<?>> all = new ArrayList<>(Arrays.asList(widths));
        all.add(Box.BORDER_COLOR);
        register("border", all, (value, out) -> parseBorderSide(value, Arrays.asList(widths), out));

        final String[] sides = {"top", "right", "bottom", "left"};
        // Each side shorthand writes only its own width and the shared BORDER_COLOR. For example,
        // 'border-top: 2px red' sets the top width to 2 and the colour for every side.
        for (int i = 0; i < 4; i++) {
            final List<PropertyKey<Float>> side = List.of(widths[i]);
            register("border-" + sides[i], List.of(widths[i], Box.BORDER_COLOR),
                    (value, out) -> parseBorderSide(value, side, out));
        }

        // Unlike text-shadow, box-shadow keeps the whole parsed list.
        registerProperty(Box.BOX_SHADOW, ClassNames::parseShadows);
    }

    private static void registerTextProperties() {
        // Resolves the first recognised name in a comma list; see parseFontFamily.
        registerProperty(TextElement.FONT_FAMILY, CssPropertyRegistry::parseFontFamily);
        registerProperty(TextElement.FONT_WEIGHT, CssPropertyRegistry::parseFontWeight);
        // `oblique` is treated as `italic`.
        registerProperty(TextElement.FONT_STYLE, v -> v.trim().equalsIgnoreCase("oblique")
                ? FontStyle2.ITALIC : ClassNames.parseEnum(FontStyle2.class, v));
        registerProperty(TextElement.LETTER_SPACING, v -> v.trim().equalsIgnoreCase("normal")
                ? 0.0F : ClassNames.parseLength(v));
        registerProperty(TextElement.TEXT_ALIGN, CssPropertyRegistry::parseTextAlign);
        registerProperty(TextElement.TEXT_TRANSFORM, v -> ClassNames.parseEnum(TextCase.class, v));
        registerProperty(TextElement.TEXT_OVERFLOW, v -> ClassNames.parseEnum(TextOverflow.class, v));

        // `-webkit-line-clamp` and the key's own name both land on the one key.
        // The value is an integer, or `none` to remove the clamp.
        registerProperty(TextElement.MAX_LINES, CssPropertyRegistry::parseLineClamp);
        // An alias that writes the same key through the same parseLineClamp as the key's own name.
        register("-webkit-line-clamp", List.of(TextElement.MAX_LINES),
                (value, out) -> out.add(
                        PropertyValue.of(TextElement.MAX_LINES, CssPropertyRegistry.parseLineClamp(value))));

        registerProperty(TextInput.CARET_COLOR, ClassNames::parseColor);
        registerProperty(TextInput.PLACEHOLDER_COLOR, ClassNames::parseColor);
        registerProperty(TextElement.TEXT_DECORATION, v -> ClassNames.parseEnum(TextDecoration.class, v));
    }

    private static void registerTransformProperties() {
        registerProperty(SceneNode.TRANSFORM, CssPropertyRegistry::parseTransform);
        // parseFloatPair yields two numbers, used as the x and y of the origin.
        registerProperty(SceneNode.TRANSFORM_ORIGIN, v -> {
            final var xy = ClassNames.parseFloatPair(v);
            return new FlowTransformOrigin(xy[0], xy[1]);
        });
        // `auto` turns the hint off; `transform` or `opacity` turn it on.
        registerProperty(SceneNode.WILL_CHANGE, CssPropertyRegistry::parseWillChange);
        registerProperty(SceneNode.BACKDROP_FILTER, CssPropertyRegistry::parseBackdropBlur);
    }

    /**
     * Java cannot create a generic array directly, so a raw PropertyKey array is created and cast;
     * every element is a Float key.
     */
    @SuppressWarnings("unchecked")
    private static PropertyKey<Float>[] radiiProperties() {
        return new PropertyKey[] {
                Box.BORDER_TOP_LEFT_RADIUS, Box.BORDER_TOP_RIGHT_RADIUS,
                Box.BORDER_BOTTOM_RIGHT_RADIUS, Box.BORDER_BOTTOM_LEFT_RADIUS};
    }

    @SuppressWarnings("unchecked")
    private static PropertyKey<Float>[] widthProperties() {
        return new PropertyKey[] {
                Box.BORDER_TOP_WIDTH, Box.BORDER_RIGHT_WIDTH,
                Box.BORDER_BOTTOM_WIDTH, Box.BORDER_LEFT_WIDTH};
    }

    /**
     * Shared by the `border` shorthands: `1px solid red` sets the given side widths
     * and the one colour; `none` zeroes the widths; `solid` does nothing. Without a
     * width the sides get 1.
     */
    private static void parseBorderSide(final String value, final List<PropertyKey<Float>> widths,
                                        final List<PropertyValue<?>> out) {
        // Tokens may appear in any order. For example, '2px solid red' writes the colour red, then
        // width 2 for every key in widths. 'red' alone writes the colour and width 1. If several
        // lengths appear, the last one wins.
        Float width = null;
        boolean none = false;
        for (final String part : ClassNames.splitSpaceList(value)) {
            final String p = part.toLowerCase(Locale.ROOT);
            if (p.equals("solid")) {
                // The only accepted line style, so there is nothing to write.
            } else if (p.equals("none") || p.equals("hidden")) {
                none = true;
            } else if (ClassNames.isLengthToken(p)) {
                width = ClassNames.parseLength(p);
            } else {
                // Anything else is the colour.
                out.add(PropertyValue.of(Box.BORDER_COLOR, ClassNames.parseColor(part)));
            }
        }

        // 'none' or 'hidden' forces 0 even when a length is also present. Otherwise the parsed
        // width is used, or 1 when none was given.
        final float resolved = none ? 0.0F : width != null ? width : 1.0F;
        for (final var property : widths) {
            out.add(PropertyValue.of(property, resolved));
        }
    }

    /**
     * The names `font-family` resolves, matched unquoted and lowercase: the theme
     * names and the Font Awesome names.
     */
    private static final Map<String, FlowFont.FontFamily> fontFamilies = Map.ofEntries(
            Map.entry("fontprimary", FlowFont.FontFamily.PRIMARY),
            Map.entry("fontheading", FlowFont.FontFamily.HEADING),
            Map.entry("nunito sans", FlowFont.FontFamily.PRIMARY),
            Map.entry("fontsecondary", FlowFont.FontFamily.SECONDARY),
            Map.entry("numans", FlowFont.FontFamily.SECONDARY),
            Map.entry("font awesome 6 free", FlowFont.FontFamily.ICONS_SOLID),
            Map.entry("icons-solid", FlowFont.FontFamily.ICONS_SOLID),
            Map.entry("icons-regular", FlowFont.FontFamily.ICONS_REGULAR),
            Map.entry("font awesome 6 brands", FlowFont.FontFamily.ICONS_BRANDS),
            Map.entry("icons-brands", FlowFont.FontFamily.ICONS_BRANDS));

    /**
     * Tries each comma-separated name in order, unquoted and lowercased. For example, "'Nunito
     * Sans', sans-serif" returns PRIMARY at the first entry. If no name is known, it throws and
     * lists the known names.
     */
    private static FlowFont.FontFamily parseFontFamily(final String value) {
        for (final String name : ClassNames.splitCommaList(value)) {
            final var family = fontFamilies.get(ClassNames.unquote(name).toLowerCase(Locale.ROOT));
            if (family != null) {
                return family;
            }
        }
        throw new AttributeException("No known font family in '" + value + "' (known: " + fontFamilies.keySet() + ")");
    }

    private static int parseFontWeight(final String value) {
        // The keywords map to 400 and 700. Numeric weights outside 1..1000 throw, so 0 and 1200
        // are rejected.
        final String v = value.trim().toLowerCase(Locale.ROOT);
        if (v.equals("normal")) return 400;
        if (v.equals("bold")) return 700;
        final int weight = ClassNames.parseInteger(v);
        if (weight < 1 || weight > 1000) {
            throw new AttributeException("font-weight is 1..1000, got " + weight);
        }
        return weight;
    }

    private static TextAlignment parseTextAlign(final String value) {
        // Matching is on the trimmed, lowercased value; any other word is passed unchanged to
        // parseEnum.
        return switch (value.trim().toLowerCase(Locale.ROOT)) {
            // `start` and `end` map to left and right.
            case "start" -> TextAlignment.LEFT;
            case "end" -> TextAlignment.RIGHT;
            default -> ClassNames.parseEnum(TextAlignment.class, value);
        };
    }

    /** CSS `line-clamp: none` gives 0; an integer caps the visible rows. */
    private static int parseLineClamp(final String value) {
        // 0 stands for no clamp. Any other value must parse as an integer.
        return value.trim().equalsIgnoreCase("none") ? 0 : ClassNames.parseInteger(value);
    }

    //region transform

    /**
     * `none`, or one or more translate, scale and rotate functions separated by
     * spaces; the origin is the centre.
     */
    private static FlowTransform parseTransform(final String value) {
        // 'none' short-circuits to the identity before any function parsing.
        if (value.trim().equalsIgnoreCase("none")) return FlowTransform.IDENTITY;

        // These start as the identity values: no offset, unit scale and no rotation.
        float tx = 0, ty = 0, sx = 1, sy = 1, rotate = 0;
        // Functions do not compose: each one overwrites the fields it sets. For example,
        // 'translate(4px,6px) translateX(8px)' ends with tx 8 and ty 6.
        for (final String function : ClassNames.splitSpaceList(value)) {
            final int open = function.indexOf('(');
            if (open < 0 || !function.endsWith(")")) {
                throw new AttributeException("Expected a transform function, got '" + function + "'");
            }
            final String name = function.substring(0, open).toLowerCase(Locale.ROOT);
            final var args = ClassNames.splitCommaList(function.substring(open + 1, function.length() - 1));
            // Two-axis forms take one or two arguments; the single-axis forms take exactly one.
            final int maxArgs = name.equals("translate") || name.equals("scale") ? 2 : 1;
            // The argument count is checked before the name, so an unknown function with one
            // argument fails in the switch default instead.
            if (args.isEmpty() || args.size() > maxArgs) {
                throw new AttributeException(name + "() takes " + (maxArgs == 2 ? "1 or 2 arguments" : "1 argument"));
            }
            switch (name) {
                case "translate" -> {
                    tx = ClassNames.parseLength(args.get(0));
                    ty = args.size() > 1 ? ClassNames.parseLength(args.get(1)) : 0;
                }
                case "translatex" -> tx = ClassNames.parseLength(args.get(0));
                case "translatey" -> ty = ClassNames.parseLength(args.get(0));
                case "scale" -> { sx = parseScale(args.get(0));
                    sy = args.size() > 1 ? parseScale(args.get(1)) : sx; }
                case "scalex" -> sx = parseScale(args.get(0));
                case "scaley" -> sy = parseScale(args.get(0));
                case "rotate" -> rotate = ClassNames.parseAngle(args.get(0));
                default -> throw new AttributeException("Unsupported transform function '" + name + "'");
            }
        }
        // The origin is fixed at the centre (0.5, 0.5), whatever the transform-origin property
        // holds.
        return new FlowTransform(tx, ty, sx, sy, rotate, 0.5f, 0.5f);
    }

    /**
     * A percentage is divided by 100, so '150%' gives 1.5 and '2' gives 2.
     */
    private static float parseScale(final String value) {
        final String v = value.trim();
        return v.endsWith("%")
                ? ClassNames.parseNumber(v.substring(0, v.length() - 1)) / 100f
                : ClassNames.parseNumber(v);
    }

    //endregion transform

    //region shorthands

    /** CSS overflow: {@code auto} maps to {@code scroll}. */
    private static YogaOverflow parseOverflow(final String value) {
        // 'auto' becomes SCROLL; every other word goes to parseEnum after lowercasing.
        final String v = value.trim().toLowerCase(Locale.ROOT);
        return v.equals("auto") ? YogaOverflow.SCROLL : ClassNames.parseEnum(YogaOverflow.class, v);
    }

    /**
     * Returns a single flag. 'auto' gives false, and a comma list made only of transform and
     * opacity gives true, so 'transform, opacity' is true and 'color' throws.
     */
    private static boolean parseWillChange(final String value) {
        final var v = value.trim().toLowerCase(Locale.ROOT);
        if (v.equals("auto")) return false;
        for (final String part : ClassNames.splitCommaList(v)) {
            if (!part.equals("transform") && !part.equals("opacity")) {
                throw new AttributeException("will-change takes auto, transform or opacity, got '" + part + "'");
            }
        }
        return true;
    }

    /**
     * 'none' gives 0. Otherwise the value must be a blur() call, whose argument is parsed as a
     * length, so 'blur(4px)' gives the length of 4px.
     */
    private static float parseBackdropBlur(final String value) {
        final var v = value.trim();
        if (v.equalsIgnoreCase("none")) return 0f;
        final var blur = ClassNames.extractArgs(v, "blur");
        if (blur == null) {
            throw new AttributeException("backdrop-filter supports none and blur() only, got '" + value + "'");
        }
        return ClassNames.parseLength(blur);
    }

    private static void registerMiscProperties() {
        // Unlike scroll smoothing below, the knob transition stores parseTime's result without
        // conversion.
        registerProperty(ToggleWidget.KNOB_TRANSITION, ClassNames::parseTime);
        registerProperty(ScrollView.WHEEL_STEP, ClassNames::parseLength);
        // CSS duration in seconds, stored in milliseconds.
        registerProperty(ScrollView.SCROLL_SMOOTHING, v -> ClassNames.parseTime(v) * 1000f);
        // Both scroll axes share parseOverflow, so 'auto' means scroll on either axis.
        registerProperty(ScrollView.OVERFLOW_X, CssPropertyRegistry::parseOverflow);
        registerProperty(ScrollView.OVERFLOW_Y, CssPropertyRegistry::parseOverflow);

        registerProperty(ImageElement.maskColorProperty, ClassNames::parseColor);
    }

    /** Registers a shorthand that writes the four given edge keys. */
    private static void registerBox(final String name,
            final PropertyKey<LayoutValue> top, final PropertyKey<LayoutValue> right,
            final PropertyKey<LayoutValue> bottom, final PropertyKey<LayoutValue> left) {
        // parseEdgeValues expands one to four values into four slots, written in top, right,
        // bottom, left order to the given keys.
        register(name, List.of(top, right, bottom, left), (value, out) -> {
            final var e = ClassNames.parseEdgeValues(value);
            out.add(PropertyValue.of(top, e[0]));
            out.add(PropertyValue.of(right, e[1]));
            out.add(PropertyValue.of(bottom, e[2]));
            out.add(PropertyValue.of(left, e[3]));
        });
    }

    /**
     * {@code flex-grow [flex-shrink] [flex-basis]}, or {@code none} / {@code auto}.
     * Omitted values default to a shrink of 1 and a basis of 0%.
     */
    private static void parseFlex(final String value, final List<PropertyValue<?>> out) {
        // All three keys are always written. For example, '2' gives grow 2, shrink 1 and basis 0%;
        // 'none' gives 0, 0, auto; 'auto' gives 1, 1, auto; '1 0 10px' gives grow 1, shrink 0 and
        // basis 10px.
        final float grow;
        float shrink = 1;
        LayoutValue basis = LayoutValue.ofPercent(0);

        final var parts = ClassNames.splitSpaceList(value);
        if (parts.size() == 1 && parts.get(0).equalsIgnoreCase("none")) {
            grow = 0;
            shrink = 0;
            basis = LayoutValue.getAuto();
        } else if (parts.size() == 1 && parts.get(0).equalsIgnoreCase("auto")) {
            grow = 1;
            basis = LayoutValue.getAuto();
        } else if (parts.isEmpty() || parts.size() > 3) {
            throw new AttributeException("flex takes 1 to 3 values");
        } else {
            grow = ClassNames.parseNumber(parts.get(0));
            if (parts.size() > 1) shrink = ClassNames.parseNumber(parts.get(1));
            if (parts.size() > 2) basis = ClassNames.parseLayoutValue(parts.get(2));
        }

        out.add(PropertyValue.of(Node2.FLEX_GROW, grow));
        out.add(PropertyValue.of(Node2.FLEX_SHRINK, shrink));
        out.add(PropertyValue.of(Node2.FLEX_BASIS, basis));
    }

    /**
     * The `outline` shorthand: `1px solid red` is the width and the color,
     * `none` zeroes the width.
     */
    private static void parseOutline(final String value, final List<PropertyValue<?>> out) {
        // Only the tokens present are written, with no defaults. For example, '2px red' writes
        // width 2 and the colour, while 'red' alone leaves the width key untouched.
        for (final String part : ClassNames.splitSpaceList(value)) {
            final String p = part.toLowerCase(Locale.ROOT);
            if (p.equals("solid")) {
                // The only accepted line style, so there is nothing to write.
            } else if (p.equals("none")) {
                out.add(PropertyValue.of(Box.OUTLINE_WIDTH, 0.0F));
            } else if (Character.isDigit(p.charAt(0)) || p.charAt(0) == '.') {
                out.add(PropertyValue.of(Box.OUTLINE_WIDTH, ClassNames.parseLength(p)));
            } else {
                out.add(PropertyValue.of(Box.OUTLINE_COLOR, ClassNames.parseColor(part)));
            }
        }
    }

    /** {@code aspect-ratio: 16/9} or a plain decimal ratio. */
    private static float parseAspectRatio(final String value) {
        // With no slash the value is one number. For example, '16/9' divides 16 by 9, giving about
        // 1.778.
        final int slash = value.indexOf('/');
        if (slash < 0) return ClassNames.parseNumber(value);
        return ClassNames.parseNumber(value.substring(0, slash)) / ClassNames.parseNumber(value.substring(slash + 1));
    }

    /**
     * '50%' gives 0.5 and '0.5' gives 0.5, so both forms land on the same 0..1 scale.
     */
    private static float parsePercent(final String value) {
        final String v = value.trim();
        return v.endsWith("%")
                ? ClassNames.parseNumber(v.substring(0, v.length() - 1)) / 100f
                : ClassNames.parseNumber(v);
    }

    private static boolean parseTextWrap(final String value) {
        return switch (value.trim().toLowerCase(Locale.ROOT)) {
            case "wrap" -> true;
            case "nowrap" -> false;
            default -> throw new AttributeException("text-wrap is wrap or nowrap, got '" + value + "'");
        };
    }

    //endregion shorthands

    /**
     * A text value given as a translation key: the value is translated through
     * {@link FlowTranslator} each time it is read.
     */
    static PropertyValue<TextSequence> translated(final PropertyKey<TextSequence> property, final String value) {
        // The key is validated and recorded once, here; the supplier then translates it again on
        // every read.
        final var key = CssPropertyRegistry.translationKey(value);

        return PropertyValue.of(property, (Supplier<TextSequence>) () -> FlowTranslator.translateComponent(key));
    }

    /**
     * Unquotes and validates a translation key, and records it in {@link #usedKeys}
     * when a set is active on this thread.
     */
    static String translationKey(final String value) {
        final String key = ClassNames.unquote(value);
        // The key must be one or more ASCII letters, digits, underscores, dots or hyphens after
        // unquoting. For example, "'menu.title'" yields menu.title, while an empty string or 'menu
        // title' throws.
        if (key.isEmpty() || !key.matches("[A-Za-z0-9_.\\-]+")) {
            throw new AttributeException("Expected a translation key, got '" + value + "'");
        }
        // Keys are recorded only while a caller has installed a set for this thread; with none
        // installed the key is just returned.
        final var keys = CssPropertyRegistry.usedKeys.get();
        if (keys != null) {
            keys.add(key);
        }
        return key;
    }
}
