package wish.client.ui.theme;

/**
 * Wish UI Theme Tokens Interface
 * Defines the color palettes, geometry radii, and glassmorphism properties
 * of a theme.
 */
public interface WishTheme {
    String getId();
    String getName();
    String getDescription();

    // Backgrounds & Surfaces
    int getBackgroundScrim();
    /**
     * Colours are packed ARGB ints with alpha in the top byte. For example, 0x6B0E1016 is a partly
     * transparent panel colour.
     */
    int getSurfacePrimary();
    int getSurfaceSecondary();
    int getSurfaceHover();
    int getSurfaceActive();

    // Borders
    int getBorderSubtle();
    int getBorderHighlight();

    // Typography
    int getTextPrimary();
    int getTextSecondary();
    int getTextMuted();

    // Accents
    int getAccentPrimary();
    int getAccentHover();

    // Geometry Radii
    float getRadiusXs();
    float getRadiusSm();
    float getRadiusMd();
    float getRadiusLg();
    float getRadiusXl();

    // Effects Toggles
    boolean isFrostedGlassEnabled();
    boolean isLiquidGlass();
}
