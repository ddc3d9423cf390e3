/*
 * Holds one fixed set of theme values behind the WishTheme getters: ARGB colour ints, corner radii
 * and two effect flags. Each instance takes every value from its constructor and never changes
 * afterwards. The class defines one preset, and three more public constants point at that same
 * object. The registry and the theme manager reach the preset through those constants.
 */
package wish.client.ui.theme;

public class WishThemeTokens implements WishTheme {

    /**
     * Each colour packs alpha in the top byte, then red, green and blue. For example, 0x4206080E
     * has alpha 0x42 = 66 of 255, about 26% opacity, over a near-black tint. Panel colour
     * 0x6B0E1016 has alpha 0x6B = 107, about 42%. The text colours start with 0xFF, so they are
     * fully opaque. The radii grow from 6 to 24 in the order Xs, Sm, Md, Lg, Xl.
     */
    public static final WishTheme ADAPTIVE_OBSIDIAN_GLASS = new WishThemeTokens(
            "adaptive_obsidian_glass",
            "Soft Liquid Glass",
            "Translucent soft frosted glass with luminous specular rim, rounded squircles, and crisp white legibility.",
            // Surfaces (ARGB)
            0x4206080E,  // backgroundScrim: light smoked tint
            0x6B0E1016,  // surfacePrimary: frosted glass panels
            0x6B0E1016,  // surfaceSecondary
            0x8C181B24,  // surfaceHover: interactive hover highlight
            0x9E0A0C10,  // surfaceActive: interactive active selection
            // Borders (Specular edges)
            0x38FFFFFF,  // borderSubtle: soft translucent white rim
            0x7CFFFFFF,  // borderHighlight: brighter translucent white edge
            // Typography
            0xFFFFFFFF,  // textPrimary: opaque white
            0xFFE2E8F0,  // textSecondary
            0xFF94A3B8,  // textMuted
            // Accents
            0xFFFFFFFF,  // accentPrimary
            0xFFF1F5F9,  // accentHover
            // Radii
            6.0f,        // radiusXs
            10.0f,       // radiusSm
            14.0f,       // radiusMd
            18.0f,       // radiusLg
            24.0f,       // radiusXl
            true,        // frostedGlassEnabled
            true         // liquidGlass
    );

    /**
     * These three constants alias the same object, so all of them report the id
     * "adaptive_obsidian_glass". When the registry stores them by lower-cased id, they fill a
     * single map entry. With only these presets registered, every registry lookup and every
     * fallback resolves to this one theme.
     */
    public static final WishTheme DEFAULT_DARK = ADAPTIVE_OBSIDIAN_GLASS;
    public static final WishTheme LIQUID_GLASS = ADAPTIVE_OBSIDIAN_GLASS;
    public static final WishTheme MIDNIGHT_AMETHYST = ADAPTIVE_OBSIDIAN_GLASS;

    /**
     * All fields are final and set only in the constructor, so one instance can be shared by every
     * alias and caller without its values changing.
     */
    private final String id;
    private final String name;
    private final String description;

    private final int backgroundScrim;
    private final int surfacePrimary;
    private final int surfaceSecondary;
    private final int surfaceHover;
    private final int surfaceActive;
    private final int borderSubtle;
    private final int borderHighlight;
    private final int textPrimary;
    private final int textSecondary;
    private final int textMuted;
    private final int accentPrimary;
    private final int accentHover;
    private final float radiusXs;
    private final float radiusSm;
    private final float radiusMd;
    private final float radiusLg;
    private final float radiusXl;
    private final boolean frostedGlassEnabled;
    private final boolean liquidGlass;

    /**
     * Arguments are positional, and fifteen of them are ints or floats in a row. Swapping two
     * colours or two radii still compiles, so the labelled order used by the preset above must be
     * kept.
     */
    public WishThemeTokens(String id, String name, String description,
                           int backgroundScrim, int surfacePrimary, int surfaceSecondary,
                           int surfaceHover, int surfaceActive, int borderSubtle,
                           int borderHighlight, int textPrimary, int textSecondary,
                           int textMuted, int accentPrimary, int accentHover,
                           float radiusXs, float radiusSm, float radiusMd,
                           float radiusLg, float radiusXl, boolean frostedGlassEnabled,
                           boolean liquidGlass) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.backgroundScrim = backgroundScrim;
        this.surfacePrimary = surfacePrimary;
        this.surfaceSecondary = surfaceSecondary;
        this.surfaceHover = surfaceHover;
        this.surfaceActive = surfaceActive;
        this.borderSubtle = borderSubtle;
        this.borderHighlight = borderHighlight;
        this.textPrimary = textPrimary;
        this.textSecondary = textSecondary;
        this.textMuted = textMuted;
        this.accentPrimary = accentPrimary;
        this.accentHover = accentHover;
        this.radiusXs = radiusXs;
        this.radiusSm = radiusSm;
        this.radiusMd = radiusMd;
        this.radiusLg = radiusLg;
        this.radiusXl = radiusXl;
        this.frostedGlassEnabled = frostedGlassEnabled;
        this.liquidGlass = liquidGlass;
    }

    /**
     * The getters return the stored values unchanged. The theme manager treats two themes as the
     * same when their getId() strings are equal.
     */
    @Override public String getId() { return id; }
    @Override public String getName() { return name; }
    @Override public String getDescription() { return description; }

    @Override public int getBackgroundScrim() { return backgroundScrim; }
    @Override public int getSurfacePrimary() { return surfacePrimary; }
    @Override public int getSurfaceSecondary() { return surfaceSecondary; }
    @Override public int getSurfaceHover() { return surfaceHover; }
    @Override public int getSurfaceActive() { return surfaceActive; }

    @Override public int getBorderSubtle() { return borderSubtle; }
    @Override public int getBorderHighlight() { return borderHighlight; }

    @Override public int getTextPrimary() { return textPrimary; }
    @Override public int getTextSecondary() { return textSecondary; }
    @Override public int getTextMuted() { return textMuted; }

    @Override public int getAccentPrimary() { return accentPrimary; }
    @Override public int getAccentHover() { return accentHover; }

    @Override public float getRadiusXs() { return radiusXs; }
    @Override public float getRadiusSm() { return radiusSm; }
    @Override public float getRadiusMd() { return radiusMd; }
    @Override public float getRadiusLg() { return radiusLg; }
    @Override public float getRadiusXl() { return radiusXl; }

    /**
     * These two flags are independent of each other, and the preset turns both on.
     */
    @Override public boolean isFrostedGlassEnabled() { return frostedGlassEnabled; }
    @Override public boolean isLiquidGlass() { return liquidGlass; }
}
