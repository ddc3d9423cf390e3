/*
 * Reads the logo fill from the draft theme values and builds its editor rows. The rows are three
 * choice buttons with a preview, then a colour row for a solid fill, or an angle slider and
 * per-stop colour rows for a gradient. A missing or unknown fill type counts as the original
 * artwork. The preview and resolveLogoPath share lastKey and cachedPath, so the logo is recoloured
 * only when the fill's CSS-gradient key changes. Colours written back or read for rendering are
 * forced opaque by ORing 0xFF000000.
 */
package net.selvotro.feather;

import org.jetbrains.annotations.Nullable;

/** Theme editor section for the menu logo: the original artwork, a solid colour or a linear
 *  gradient. Every change goes through {@code model.updateProperty}. */
final class LogoTheme {

    static final String LOGO = "logo";
    static final String LOGO_FILL = "logo.fill";

    private static final String ORIGINAL = "original";
    private static final String SOLID = "solid";
    private static final String LINEAR = "linear";
    /**
     * Caps the stops read and edited here; stops past six are ignored, though encodeType still
     * counts the full list.
     */
    private static final int MAX_STOPS = 6;

    // Fallback logo tint when the theme has no logo colour of its own.
    private static final int DEFAULT_WHITE = 0xFFFFFFFF;

    // Fallbacks for the theme's own colours.
    private static final int DEFAULT_ACCENT = 0xFFF97316;
    private static final int DEFAULT_ACCENT_ALT = 0xFFFFB02B;
    private static final int DEFAULT_BACKGROUND = 0xFF0D0F12;

    /**
     * ICON_SIZE is the preview's width and ICON_PADDING its height; RECOLOR_SIZE is the size
     * passed to the recolourer.
     */
    private static final int ICON_SIZE = 88;
    private static final int ICON_PADDING = 32;
    private static final int RECOLOR_SIZE = 176;

    private final ThemeSettings views;
    private final ThemesModel model;
    private String lastKey = "";
    /**
     * cachedPath starts null, so the first resolve always computes a path, even though the initial
     * lastKey equals the key used for no fill.
     */
    @Nullable
    private String cachedPath;

    LogoTheme(ThemeSettings views, ThemesModel model) {
        this.views = views;
        this.model = model;
    }

    /** Type token; for gradients the stop count is appended. */
    static String encodeType(ThemeValueReader read) {
        // For example, a solid fill gives "solid", and a gradient with three stops gives
        // "linear3", so adding or removing a stop changes the token.
        String type = readType(read);
        if (!LINEAR.equals(type)) {
            return type;
        }
        return type + read.getListSize(LOGO_FILL + ".stops");
    }

    private static String readType(ThemeValueReader read) {
        if (!read.hasValue(LOGO_FILL)) {
            return ORIGINAL;
        }
        String type = read.getType(LOGO_FILL);
        // Any type other than solid or linear, including an unset one, is read as the original
        // artwork.
        return SOLID.equals(type) || LINEAR.equals(type) ? type : ORIGINAL;
    }

    /** Null for the original artwork or a gradient with fewer than two stops. Colours are opaque. */
    @Nullable
    static ResolvedTheme.Fill readFill(ThemeValueReader read) {
        String type = readType(read);
        if (SOLID.equals(type)) {
            return ResolvedTheme.Fill.solid(read.getStopColor(LOGO_FILL, 0, DEFAULT_WHITE) | 0xFF000000);
        }
        if (!LINEAR.equals(type)) {
            return null;
        }
        // Missing stop positions are spaced evenly from 0 to 1: with count 3 they default to 0,
        // 0.5 and 1. Missing colours default to white and the angle to 90.
        int count = Math.min(MAX_STOPS, read.getListSize(LOGO_FILL + ".stops"));
        if (count < 2) {
            return null;
        }
        int[] colors = new int[count];
        float[] stops = new float[count];
        for (int i = 0; i < count; i++) {
            colors[i] = read.getStopColor(LOGO_FILL, i, DEFAULT_WHITE) | 0xFF000000;
            stops[i] = (float) read.getDouble(LOGO_FILL + ".stops." + i + ".at", i / (count - 1.0));
        }
        return ResolvedTheme.Fill.linear((float) read.getDouble(LOGO_FILL + ".angle", 90.0), colors, stops);
    }

    void addLogoFields(Box body) {
        ThemeValueReader values = views.getDraft();
        String type = readType(values);

        Box choices = UiHelper.createPanel("Logo Choices", "theme-choices");
        // Choosing the original writes null to LOGO, the parent key of LOGO_FILL, rather than to
        // the fill itself.
        choices.addChild(views.choiceButton("wish.theme.logo.original", ORIGINAL.equals(type),
                () -> model.updateProperty(LOGO, null)));
        choices.addChild(views.choiceButton("wish.theme.logo.color", SOLID.equals(type),
                () -> model.updateProperty(LOGO_FILL, ThemeSettings.solidFill(accentColor()))));
        choices.addChild(views.choiceButton("wish.theme.logo.gradient", LINEAR.equals(type),
                () -> {
                    // A new gradient starts at 90 degrees with two stops at 0 and 1. The first
                    // takes accentColor(), the second the theme's alternate accent, falling back
                    // to DEFAULT_ACCENT_ALT.
                    int[] colors = {accentColor(), views.getDraft().getInt("colors.accentAlt", DEFAULT_ACCENT_ALT) | 0xFF000000};
                    model.updateProperty(LOGO_FILL, ThemeSettings.linearFill(90.0, colors, new double[]{0, 1}));
                }));
        Box row = ThemeSettings.labeledRow("wish.theme.field.logo", choices);
        ((Box) row.getChild(1)).addChild(createPreview());
        body.addChild(row);

        if (SOLID.equals(type)) {
            body.addChild(views.colourRow("wish.theme.field.color",
                    () -> views.getDraft().getStopColor(LOGO_FILL, 0, DEFAULT_WHITE),
                    argb -> model.updateProperty(LOGO_FILL, ThemeSettings.solidFill(argb | 0xFF000000))));
            return;
        }
        // The original artwork has no further fields.
        if (!LINEAR.equals(type)) {
            return;
        }

        body.addChild(views.sliderRow("wish.theme.field.angle", 0, 360, 1, ThemeSettings.ValueFormat.DEGREES,
                () -> views.getDraft().getDouble(LOGO_FILL + ".angle", 90.0),
                angle -> model.updateProperty(LOGO_FILL, views.gradientFill(LOGO_FILL, angle, -1, 0))));

        // The number of rows comes from the draft read at the start of this method, capped at
        // MAX_STOPS.
        int stops = Math.min(MAX_STOPS, values.getListSize(LOGO_FILL + ".stops"));
        for (int i = 0; i < stops; i++) {
            // Copied to a final local so each row's lambdas keep their own stop index.
            int stop = i;
            Box stopRow = views.colourRow(null,
                    () -> views.getDraft().getStopColor(LOGO_FILL, stop, DEFAULT_WHITE),
                    argb -> model.updateProperty(LOGO_FILL,
                            views.gradientFill(LOGO_FILL, Double.NaN, stop, argb | 0xFF000000)));
            ((TextElement) stopRow.getChild(0)).setContent(FlowTranslator.translateWithArgs(
                    "wish.theme.field.color_n", "n", String.valueOf(i + 1)));
            body.addChild(stopRow);
        }
    }

    /** The colour a new solid or gradient logo starts from: the current logo colour when the theme
     *  already recolours the logo, else the accent. */
    private int accentColor() {
        ThemeValueReader values = views.getDraft();
        int accent = values.getInt("colors.accent", DEFAULT_ACCENT);
        // With the original artwork this is the accent. Otherwise it is the current first stop's
        // colour, with the accent as fallback, so switching from a red solid fill to a gradient
        // keeps red as the first stop.
        return (ORIGINAL.equals(readType(values)) ? accent : values.getStopColor(LOGO_FILL, 0, accent)) | 0xFF000000;
    }

    private ImageElement createPreview() {
        ImageElement image = new ImageElement(resolveLogoPath());
        image.setObjectFit(ImageElement.ObjectFit.CONTAIN);
        image.setWidth(LayoutValue.ofPoints(ICON_SIZE));
        image.setHeight(LayoutValue.ofPoints(ICON_PADDING));
        image.setValue(SceneNode.OPACITY, 1.0f);
        // resolveLogoPath moves lastKey only when the fill key changes. Comparing it before and
        // after therefore skips setSource when the image is unchanged.
        views.addRefresher(() -> {
            String before = lastKey;
            String source = resolveLogoPath();
            if (!before.equals(lastKey)) {
                image.setSource(source);
            }
        });
        return image;
    }

    /** Path of the logo image, recoloured with the current fill and cached per fill key.
     *  Falls back to the original artwork when there is no fill or recolouring fails. */
    private String resolveLogoPath() {
        ThemeValueReader values = views.getDraft();
        // The fill, which may be null, and the opaque background colour pass through
        // ContrastAdjuster.adjustLogo, and its result decides the cache key.
        ResolvedTheme.Fill fill = ContrastAdjuster.adjustLogo(readFill(values),
                values.getInt("colors.background", DEFAULT_BACKGROUND) | 0xFF000000);
        String key = fill == null ? "" : LogoRecolorer.toCssGradient(fill);
        if (key.equals(lastKey) && cachedPath != null) {
            return cachedPath;
        }
        // Recolouring is attempted only when there is a fill. A null result falls back to the
        // original path.
        String recolored = fill == null ? null
                : LogoRecolorer.recolorResource("resource:/assets/dawn/textures/gui/menu/logo-gold.png", fill,
                        RECOLOR_SIZE);
        // The key is stored even when recolouring returned null, so a failed recolour is not
        // retried until the fill key changes.
        lastKey = key;
        cachedPath = recolored != null ? recolored : "resource:/assets/dawn/textures/gui/menu/logo-gold.png";
        return cachedPath;
    }
}
