/*
 * Raises the contrast of a resolved theme's changed colours by moving each one along HSL lightness
 * until it meets a minimum ratio against what it is drawn on. adjustTheme reads the set of changed
 * keys and rebuilds the theme. It passes text colours, the accent, container and button text, icon
 * tints and the logo through ensureContrast. The backdrops are the page background, the surface
 * composited over it, or a fill's composited colours. ensureContrast measures with minContrast,
 * bisects lightness in both directions with searchContrast using toHsl and hslToRgb, and falls
 * back to white or black; every method is static and nothing is shared between calls.
 */
package net.selvotro.feather;

import it.unimi.dsi.fastutil.objects.Object2IntMaps;
import it.unimi.dsi.fastutil.objects.Object2IntOpenHashMap;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.Nullable;

/**
 * Raises the contrast of the theme values marked as changed against the
 * backgrounds they are drawn on.
 */
public final class ContrastAdjuster {

    /** Minimum contrast ratio for text. */
    public static final double minContrastNormal = 4.5;
    /** Minimum contrast ratio for accents, icons and the logo. */
    public static final double minContrastLarge = 3.0;

    /**
     * Static helpers only; no instances are made.
     */
    private ContrastAdjuster() {
    }

    /**
     * Raises contrast only for entries whose key appears in differs, using the prefixes colors.,
     * containers. and buttons. or the bare names icons and logo; everything else is carried over.
     * The colour, container and button maps of the result are unmodifiable copies that keep the
     * input's iteration order.
     */
    public static ResolvedTheme adjustTheme(ResolvedTheme theme, Set<String> differs, TextureMetadata files) {
        // With nothing changed, the same theme instance comes back; otherwise a new theme is built
        // even when no entry matches.
        if (differs.isEmpty()) {
            return theme;
        }

        // Page background and the surface composited over it.
        int background = ThemeColors.makeOpaque(ThemeColors.resolveColor(theme, differs, "background"));
        // The surface is measured as seen over the opaque background, so a translucent surface
        // colour yields the colour actually shown.
        int surface = ThemeColors.gradientColor(ThemeColors.resolveColor(theme, differs, "surface"), background);
        int[] page = new int[] { background, surface };

        // A mutable copy, so that adjustColorKey replaces entries here rather than in the input
        // theme's map.
        Object2IntOpenHashMap<String> colors = new Object2IntOpenHashMap<>(theme.getColors());

        // Text colours must read on both the background and the surface; the accent only on the background.
        adjustColorKey(theme, differs, colors, "text", page, minContrastNormal);
        adjustColorKey(theme, differs, colors, "textMuted", page, minContrastNormal);
        // The accent key goes through resolveColorKey first, so both the differs lookup and the
        // replaced entry use that resolved name; it needs only the lower large ratio.
        adjustColorKey(theme, differs, colors, ThemeColors.resolveColorKey("accent"),
                new int[] { background }, minContrastLarge);

        Map<String, ResolvedTheme.Surface> containers = new LinkedHashMap<>();
        for (Map.Entry<String, ResolvedTheme.Surface> entry : theme.getContainers().entrySet()) {
            // Only containers named in differs are adjusted; the rest keep their original Surface
            // instance.
            boolean themed = differs.contains("containers." + entry.getKey());
            containers.put(entry.getKey(),
                    themed ? adjustSurface(entry.getValue(), files, background) : entry.getValue());
        }

        Map<String, ResolvedTheme.ButtonSurfaces> buttons = new LinkedHashMap<>();
        for (Map.Entry<String, ResolvedTheme.ButtonSurfaces> entry : theme.getButtons().entrySet()) {
            ResolvedTheme.ButtonSurfaces button = entry.getValue();
            if (differs.contains("buttons." + entry.getKey())) {
                // Normal, hover and pressed text is adjusted; the disabled surface and the text
                // shadow are kept as they are.
                button = new ResolvedTheme.ButtonSurfaces(
                        adjustSurface(button.getNormal(), files, background),
                        adjustSurface(button.getHover(), files, background),
                        adjustSurface(button.getPressed(), files, background),
                        button.getDisabled(),
                        button.getTextShadow());
            }
            buttons.put(entry.getKey(), button);
        }

        // Icon tints are checked against the surface.
        boolean icons = differs.contains("icons");

        // Base, typography, background and scrollbar values pass through untouched; icon tints are
        // checked only against the surface, and the logo only against the page background.
        return new ResolvedTheme(
                theme.getBase(),
                Object2IntMaps.unmodifiable(colors),
                theme.getTypography(),
                Collections.unmodifiableMap(containers),
                Collections.unmodifiableMap(buttons),
                theme.getBackground(),
                icons ? adjustColor(theme.getIconTint(), new int[] { surface }, minContrastLarge)
                        : theme.getIconTint(),
                icons ? adjustColor(theme.getIconActiveTint(), new int[] { surface }, minContrastLarge)
                        : theme.getIconActiveTint(),
                theme.getScrollbarThumb(),
                theme.getScrollbarTrack(),
                differs.contains("logo") ? adjustLogo(theme.getLogo(), background) : theme.getLogo());
    }

    /**
     * The logo sits on the page background; a linear logo has every colour adjusted,
     * any other logo becomes a solid fill of its adjusted colour.
     */
    @Nullable
    public static ResolvedTheme.Fill adjustLogo(@Nullable ResolvedTheme.Fill logo, int backdrop) {
        // A missing logo stays missing.
        if (logo == null) {
            return null;
        }
        int[] under = new int[] { backdrop };
        // A type other than LINEAR is replaced by a solid fill built from getColor, so nothing of
        // the old fill but that adjusted colour survives.
        if (logo.getType() != ResolvedTheme.Fill.FillType.LINEAR) {
            return ResolvedTheme.Fill.solid(ensureContrast(logo.getColor(), under, minContrastLarge));
        }
        // Cloned so the original fill's colour array is not written; the angle and stops are
        // reused unchanged.
        int[] colors = logo.getColors().clone();
        for (int index = 0; index < colors.length; index++) {
            colors[index] = ensureContrast(colors[index], under, minContrastLarge);
        }
        return ResolvedTheme.Fill.linear(logo.getAngle(), colors, logo.getStops());
    }

    /**
     * Rewrites one colour entry when colors.<key> is in differs and the theme defines the key; the
     * 0 default is never used, because hasColor was checked first.
     */
    private static void adjustColorKey(ResolvedTheme theme, Set<String> differs, Object2IntOpenHashMap<String> colors, String key, int[] backgrounds, double required) {
        if (!differs.contains("colors." + key) || !theme.hasColor(key)) {
            return;
        }
        colors.put(key, ensureContrast(theme.getColorOrDefault(key, 0), backgrounds, required));
    }

    @Nullable
    private static ResolvedTheme.Surface adjustSurface(@Nullable ResolvedTheme.Surface surface, TextureMetadata files, int pageBackground) {
        // A surface without a text colour has nothing to adjust and is returned as the same
        // instance.
        if (surface == null || surface.getTextColor() == null) {
            return surface;
        }
        int[] backgrounds = fillColors(surface.getFill(), surface.getOpacity(), files, pageBackground);
        // An image or nine-slice fill whose asset has no known face colour yields no backdrops, so
        // its text is left alone.
        if (backgrounds.length == 0) {
            return surface;
        }
        int text = ensureContrast(surface.getTextColor(), backgrounds, minContrastNormal);
        // Compares values after unboxing; when the text already passes, the original instance is
        // kept instead of an equal copy.
        if (text == surface.getTextColor()) {
            return surface;
        }
        // Only the text colour changes; the text gradient top is copied as it was.
        return new ResolvedTheme.Surface(
                surface.getFill(), surface.getBorder(), surface.getRadius(), surface.getShadows(),
                surface.getInnerShadow(), surface.getGlow(), surface.getBevel(), surface.getOpacity(),
                text, surface.getTextGradientTop());
    }

    /**
     * The colours the fill shows, each applied at the given opacity and composited
     * over the page background. Image fills use the face colour of their asset.
     */
    static int[] fillColors(@Nullable ResolvedTheme.Fill fill, float opacity, TextureMetadata files, int pageBackground) {
        // No fill means no backdrop colours.
        if (fill == null) {
            return new int[0];
        }
        int[] colors;
        // Image and nine-slice fills each look up a single face colour from the texture metadata;
        // any other type contributes every colour the fill lists.
        switch (fill.getType()) {
            case IMAGE -> {
                Integer face = files.getImageFace(fill.getAsset());
                colors = face == null ? new int[0] : new int[] { face };
            }
            case NINE_SLICE -> {
                Integer face = files.getTextureFace(fill.getAsset());
                colors = face == null ? new int[0] : new int[] { face };
            }
            default -> colors = fill.getColors();
        }
        int[] out = new int[colors.length];
        for (int ind = 0; ind < colors.length; ind++) {
            // Each colour takes the surface opacity as its alpha and is then composited over the
            // page background, so a half-transparent fill is checked as the blended colour.
            out[ind] = ThemeColors.gradientColor(ThemeColors.withAlpha(colors[ind], opacity), pageBackground);
        }
        return out;
    }

    @Nullable
    private static Integer adjustColor(@Nullable Integer color, int[] backgrounds, double required) {
        // Null tints stay null.
        return color == null ? null : ensureContrast(color, backgrounds, required);
    }

    /** Lowest contrast the colour makes against any of the backdrops it may sit on. */
    public static double minContrast(int foreground, int[] backgrounds) {
        // Starts at Double.MAX_VALUE, so an empty backdrop array reports a ratio that meets any
        // requirement.
        double worst = Double.MAX_VALUE;
        for (int background : backgrounds) {
            // The foreground is first composited over each backdrop, so its own alpha counts
            // toward the measured ratio.
            worst = Math.min(worst, ThemeColors.contrastRatio(
                    ThemeColors.gradientColor(foreground, background), background));
        }
        return worst;
    }

    /**
     * Lightens or darkens the colour along HSL lightness until it holds the ratio against
     * every supplied backdrop, preferring the direction with the smaller change.
     */
    public static int ensureContrast(int foreground, int[] backgrounds, double required) {
        // The colour is unchanged when there are no backdrops or it already meets the ratio
        // against all of them.
        if (backgrounds.length == 0 || minContrast(foreground, backgrounds) >= required) {
            return foreground;
        }

        // Hue and saturation stay fixed and only lightness is searched, with 1 as the light end
        // and 0 as the dark end.
        float[] hsl = toHsl(foreground);

        int lighter = searchContrast(foreground, hsl, 1f, backgrounds, required);
        int darker = searchContrast(foreground, hsl, 0f, backgrounds, required);

        boolean lighterPasses = minContrast(lighter, backgrounds) >= required;
        boolean darkerPasses = minContrast(darker, backgrounds) >= required;

        // Picks the smaller lightness change, measured on the rounded RGB results, and a tie goes
        // to lighter. Example: from 0.50, a lighter result at 0.80 and a darker one at 0.30 differ
        // by 0.30 and 0.20, so darker wins.
        if (lighterPasses && darkerPasses) {
            return Math.abs(toHsl(lighter)[2] - hsl[2]) <= Math.abs(toHsl(darker)[2] - hsl[2]) ? lighter : darker;
        }
        if (!lighterPasses && !darkerPasses) {
            // Neither direction reaches the ratio: fall back to white or black,
            // whichever contrasts more.
            int alpha = foreground & 0xFF000000;
            // alpha on its own is black carrying the foreground's alpha; OR-ing in 0xFFFFFF gives
            // white with that same alpha.
            int white = alpha | 0x00FFFFFF;
            // Ties go to white.
            return minContrast(white, backgrounds) >= minContrast(alpha, backgrounds) ? white : alpha;
        }
        // Exactly one direction passes by this point, and that one is returned.
        return lighterPasses ? lighter : darker;
    }

    private static int searchContrast(int foreground, float[] hsl, float target, int[] backgrounds, double required) {
        // Invariant: passing always holds a lightness known to meet the ratio, while failing
        // starts at the original lightness, which ensureContrast found short of it.
        float passing = target;
        float failing = hsl[2];
        // At lightness 0 or 1 the chroma is zero, so this extreme is black or white; if even that
        // misses the ratio it is returned, and ensureContrast sees it fail.
        if (minContrast(hslToRgb(foreground, hsl[0], hsl[1], target), backgrounds) < required) {
            return hslToRgb(foreground, hsl[0], hsl[1], target);
        }
        // Twelve halvings narrow the gap to 1/4096 of the starting distance: searching from 0.4
        // toward 1, the first probe is 0.7 and the final gap is about 0.00015.
        for (int step = 0; step < 12; step++) {
            float middle = (passing + failing) / 2f;
            if (minContrast(hslToRgb(foreground, hsl[0], hsl[1], middle), backgrounds) >= required) {
                passing = middle;
            } else {
                failing = middle;
            }
        }
        // The passing end is returned, so the result meets the ratio.
        return hslToRgb(foreground, hsl[0], hsl[1], passing);
    }

    /**
     * Converts the RGB bytes to hue in degrees within [0, 360), and saturation and lightness
     * within [0, 1]; the alpha byte is ignored.
     */
    static float[] toHsl(int color) {
        float r = ((color >> 16) & 0xFF) / 255f;
        float g = ((color >> 8) & 0xFF) / 255f;
        float b = (color & 0xFF) / 255f;

        float max = Math.max(r, Math.max(g, b));
        float min = Math.min(r, Math.min(g, b));
        float lightness = (max + min) / 2f;

        float delta = max - min;
        // Grey has no hue or saturation, and this branch also keeps the saturation formula from
        // dividing by zero at lightness 0 or 1.
        if (delta == 0f) {
            return new float[] { 0f, 0f, lightness };
        }

        // Example: pure red gives max 1, min 0, lightness 0.5 and delta 1, so saturation is 1 / (1
        // - 0) = 1, and the hue below is 0.
        float saturation = delta / (1f - Math.abs(2f * lightness - 1f));

        float hue;
        if (max == r) {
            // Java's % keeps the sign of the dividend, so this can be negative; the wrap after
            // scaling moves it into range.
            hue = (g - b) / delta % 6f;
        } else if (max == g) {
            hue = (b - r) / delta + 2f;
        } else {
            hue = (r - g) / delta + 4f;
        }
        hue *= 60f;
        if (hue < 0f) {
            hue += 360f;
        }
        // The cap keeps saturation within [0, 1] for hslToRgb.
        return new float[] { hue, Math.min(1f, saturation), lightness };
    }

    /**
     * Copies only the top alpha byte of alphaOf, so colours produced during the search keep the
     * foreground's transparency.
     */
    private static int hslToRgb(int alphaOf, float hue, float saturation, float lightness) {
        float chroma = (1f - Math.abs(2f * lightness - 1f)) * saturation;
        float sector = hue / 60f;
        float x = chroma * (1f - Math.abs(sector % 2f - 1f));

        float r = 0f;
        float g = 0f;
        float b = 0f;
        // The sector index picks which channels get chroma and x; a hue of exactly 360 gives
        // sector 6, which % 6 folds into the red case.
        switch ((int) sector % 6) {
            case 0 -> { r = chroma; g = x; }
            case 1 -> { r = x; g = chroma; }
            case 2 -> { g = chroma; b = x; }
            case 3 -> { g = x; b = chroma; }
            case 4 -> { r = x; b = chroma; }
            default -> { r = chroma; b = x; }
        }

        // m lifts all three channels so that their midpoint lands on the requested lightness.
        float m = lightness - chroma / 2f;
        int red = clampChannel(r + m);
        int green = clampChannel(g + m);
        int blue = clampChannel(b + m);
        return (alphaOf & 0xFF000000) | (red << 16) | (green << 8) | blue;
    }

    private static int clampChannel(float value) {
        // Rounds to the nearest byte value and clamps it: 0.5 gives 127.5, which rounds to 128.
        return Math.max(0, Math.min(255, Math.round(value * 255f)));
    }
}
