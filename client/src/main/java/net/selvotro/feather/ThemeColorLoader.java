package net.selvotro.feather;

/**
 * Builds the scheme that {@link Theme#setTheme} installs from an applied theme: each scheme colour
 * takes the theme's colour of the matching role, and keeps the stock value where the theme defines
 * none. The font scale follows the theme's text scale.
 */
final class ThemeColorLoader {

    private ThemeColorLoader() {
    }

    static Theme.ThemeScheme loadTheme(AppliedTheme theme) {
        ResolvedTheme resolved = theme.getResolved();
        Theme.ThemeScheme scheme = new Theme.ThemeScheme();
        scheme.background = resolved.getColorOrDefault("background", scheme.background);
        scheme.panel = resolved.getColorOrDefault("background", scheme.panel);
        scheme.surface = resolved.getColorOrDefault("surface", scheme.surface);
        scheme.accent = resolved.getColorOrDefault("accent", scheme.accent);
        scheme.border = resolved.getColorOrDefault("divider", scheme.border);
        scheme.text = resolved.getColorOrDefault("text", scheme.text);
        scheme.textMuted = resolved.getColorOrDefault("textMuted", scheme.textMuted);
        scheme.textSecondary = resolved.getColorOrDefault("textMuted", scheme.textSecondary);
        scheme.success = resolved.getColorOrDefault("success", scheme.success);
        scheme.error = resolved.getColorOrDefault("danger", scheme.error);
        scheme.warning = resolved.getColorOrDefault("warning", scheme.warning);
        scheme.scrim = resolved.getColorOrDefault("scrim", scheme.scrim);
        scheme.focus = resolved.getColorOrDefault("focusRing", scheme.focus);
        scheme.fontScale = theme.getTextScale();
        return scheme;
    }
}
