package net.selvotro.feather;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.UnaryOperator;

/**
 * Checks a theme's text and accent colours against the colours behind them, and fixes a draft so
 * that they read. Only entries that differ from dawn are checked, as ContrastAdjuster does.
 */
final class ReadabilityChecker {

    private ReadabilityChecker() {
    }

    /**
     * The report sent in a theme envelope: {"issues": [{"group", "foreground", "background"}, ...]},
     * one issue per colour that ContrastAdjuster would have to change.
     */
    static JsonObject readabilityReport(JsonObject resolved, JsonObject files, JsonObject dawnResolved, JsonObject dawnFiles) {
        ResolvedTheme theme = ThemeParser.parseTheme(resolved);
        TextureMetadata textures = TextureMetadata.parse(files);
        Set<String> differs = differences(resolved, dawnResolved);
        ResolvedTheme adjusted = ContrastAdjuster.adjustTheme(theme, differs, textures);

        int background = ThemeColors.makeOpaque(ThemeColors.resolveColor(theme, differs, "background"));
        int surface = ThemeColors.gradientColor(ThemeColors.resolveColor(theme, differs, "surface"), background);

        JsonArray issues = new JsonArray();
        for (String key : new String[] { "text", "textMuted" }) {
            addColorIssue(issues, "text", theme, adjusted, key, surface);
        }
        addColorIssue(issues, "navigation", theme, adjusted, ThemeColors.resolveColorKey("accent"), background);

        for (Map.Entry<String, ResolvedTheme.Surface> entry : theme.getContainers().entrySet()) {
            addSurfaceIssue(issues, "surfaces", entry.getValue(), adjusted.getContainer(entry.getKey()), textures, background);
        }
        for (Map.Entry<String, ResolvedTheme.ButtonSurfaces> entry : theme.getButtons().entrySet()) {
            ResolvedTheme.ButtonSurfaces after = adjusted.getButton(entry.getKey());
            if (after == null) {
                continue;
            }
            addSurfaceIssue(issues, "buttons", entry.getValue().getNormal(), after.getNormal(), textures, background);
        }
        if (!Objects.equals(theme.getLogo(), adjusted.getLogo()) && theme.getLogo() != null) {
            addIssue(issues, "logos", theme.getLogo().getColor(), background);
        }

        JsonObject report = new JsonObject();
        report.add("issues", issues);
        return report;
    }

    /**
     * Returns a copy of the draft whose colours and surface text colours are raised to the
     * required contrast; the draft itself is left unchanged.
     */
    static JsonObject fixContrast(JsonObject document, UnaryOperator<JsonObject> resolver, JsonObject files,
                                  JsonObject dawnResolved, JsonObject dawnFiles) {
        JsonObject resolved = resolver.apply(document);
        ResolvedTheme theme = ThemeParser.parseTheme(resolved);
        Set<String> differs = differences(resolved, dawnResolved);
        ResolvedTheme adjusted = ContrastAdjuster.adjustTheme(theme, differs, TextureMetadata.parse(files));

        JsonObject fixed = document.deepCopy();
        for (Map.Entry<String, Integer> entry : theme.getColors().entrySet()) {
            int after = adjusted.getColorOrDefault(entry.getKey(), entry.getValue());
            if (after != entry.getValue()) {
                DocumentPatcher.set(fixed, "colors." + entry.getKey(), DocumentPatcher.colorToJson(after));
            }
        }
        for (Map.Entry<String, ResolvedTheme.Surface> entry : theme.getContainers().entrySet()) {
            setTextColor(fixed, "containers." + entry.getKey(), entry.getValue(), adjusted.getContainer(entry.getKey()));
        }
        for (Map.Entry<String, ResolvedTheme.ButtonSurfaces> entry : theme.getButtons().entrySet()) {
            ResolvedTheme.ButtonSurfaces after = adjusted.getButton(entry.getKey());
            if (after != null) {
                setTextColor(fixed, "buttons." + entry.getKey(), entry.getValue().getNormal(), after.getNormal());
            }
        }
        return fixed;
    }

    private static Set<String> differences(JsonObject resolved, JsonObject dawnResolved) {
        Set<String> differs = new HashSet<>();
        for (JsonElement element : ThemeResolver.findDifferences(resolved, dawnResolved)) {
            differs.add(element.getAsString());
        }
        return differs;
    }

    private static void addColorIssue(JsonArray issues, String group, ResolvedTheme theme, ResolvedTheme adjusted,
                                      String key, int background) {
        if (!theme.hasColor(key)) {
            return;
        }
        int color = theme.getColorOrDefault(key, 0);
        if (adjusted.getColorOrDefault(key, color) != color) {
            addIssue(issues, group, color, background);
        }
    }

    private static void addSurfaceIssue(JsonArray issues, String group, ResolvedTheme.Surface before,
                                        ResolvedTheme.Surface after, TextureMetadata textures, int pageBackground) {
        if (before == null || after == null || before.getTextColor() == null
                || Objects.equals(before.getTextColor(), after.getTextColor())) {
            return;
        }
        int[] behind = ContrastAdjuster.fillColors(before.getFill(), before.getOpacity(), textures, pageBackground);
        addIssue(issues, group, before.getTextColor(), behind.length > 0 ? behind[0] : pageBackground);
    }

    private static void addIssue(JsonArray issues, String group, int foreground, int background) {
        JsonObject issue = new JsonObject();
        issue.addProperty("group", group);
        issue.addProperty("foreground", ThemeResolver.toHex(foreground));
        issue.addProperty("background", ThemeResolver.toHex(background));
        issues.add(issue);
    }

    private static void setTextColor(JsonObject document, String path, ResolvedTheme.Surface before,
                                     ResolvedTheme.Surface after) {
        if (before == null || after == null || after.getTextColor() == null
                || Objects.equals(before.getTextColor(), after.getTextColor())) {
            return;
        }
        DocumentPatcher.set(document, path + ".textColor", DocumentPatcher.colorToJson(after.getTextColor()));
    }
}
