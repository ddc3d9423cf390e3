/*
 * Turns a loosely typed JSON theme description into an immutable ResolvedTheme, dropping malformed
 * parts or replacing them with defaults instead of failing. parseTheme walks the top-level blocks
 * and hands each one to a small reader. surface assembles panels from fill, shadow, border, glow
 * and bevel data. fill dispatches on a type string, and shadow, parseColor, sha256 and identifier
 * validate leaf values. Numbers are read through numberOr, which falls back on missing,
 * non-numeric or non-finite input, and most are then clamped to a fixed range. The class holds no
 * state, so its methods can be called in any order.
 */
package net.selvotro.feather;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import it.unimi.dsi.fastutil.objects.Object2IntMaps;
import it.unimi.dsi.fastutil.objects.Object2IntOpenHashMap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

public final class ThemeParser {
    /**
     * Caps how many colors colorStops keeps for gradients and stripes; array entries beyond the
     * first six accepted colors are ignored.
     */
    private static final int maxStops = 6;
    /**
     * Caps drop shadows per surface; invalid entries do not count toward the cap, but valid ones
     * past it are discarded.
     */
    private static final int maxShadows = 2;

    private ThemeParser() {
    }

    /**
     * A null or non-object input becomes an empty root, which yields a "dark" theme with empty
     * maps, default typography, no background and null icon, scrollbar and logo values.
     */
    public static ResolvedTheme parseTheme(@Nullable JsonElement resolved) {
        JsonObject root = asObject(resolved);
        if (root == null) {
            root = new JsonObject();
        }

        Object2IntOpenHashMap<String> colors = new Object2IntOpenHashMap<>();
        JsonObject colorBlock = asObject(root.get("colors"));
        // Only the roles listed in ResolvedTheme.colorRoles are read; other keys are ignored, and colors
        // that fail to parse are left out of the map.
        for (String key : ResolvedTheme.colorRoles) {
            Integer color = colorBlock == null ? null : parseColor(colorBlock.get(key));
            if (color != null) {
                colors.put(key, color.intValue());
            }
        }

        // LinkedHashMap keeps entries in the order of ResolvedTheme.containerRoles.
        Map<String, ResolvedTheme.Surface> containers = new LinkedHashMap<>();
        JsonObject containerBlock = asObject(root.get("containers"));
        for (String role : ResolvedTheme.containerRoles) {
            // A role whose entry is missing or is not an object is simply absent from the map.
            ResolvedTheme.Surface surface = containerBlock == null ? null : surface(containerBlock.get(role));
            if (surface != null) {
                containers.put(role, surface);
            }
        }

        Map<String, ResolvedTheme.ButtonSurfaces> buttons = new LinkedHashMap<>();
        JsonObject buttonBlock = asObject(root.get("buttons"));
        for (String role : ResolvedTheme.buttonRoles) {
            JsonObject button = buttonBlock == null ? null : asObject(buttonBlock.get(role));
            if (button != null) {
                // A button role that is an object is kept even when all its states parse to null;
                // each state is read on its own, so a bad "hover" leaves only that state null.
                buttons.put(role, new ResolvedTheme.ButtonSurfaces(
                        surface(button.get("normal")), surface(button.get("hover")),
                        surface(button.get("pressed")), surface(button.get("disabled")),
                        shadow(button.get("textShadow"))
                ));
            }
        }

        JsonObject icons = asObject(root.get("icons"));
        JsonObject scrollbar = asObject(root.get("scrollbar"));
        return new ResolvedTheme(
                "light".equals(asString(root.get("base"))) ? "light" : "dark",
                Object2IntMaps.unmodifiable(colors),
                typography(asObject(root.get("typography"))),
                Collections.unmodifiableMap(containers),
                Collections.unmodifiableMap(buttons),
                background(asObject(root.get("background"))),
                icons == null ? null : parseColor(icons.get("tint")),
                icons == null ? null : parseColor(icons.get("activeTint")),
                scrollbar == null ? null : identifier(scrollbar.get("thumb")),
                scrollbar == null ? null : identifier(scrollbar.get("track")),
                opaqueFill(asObject(root.get("logo")))
        );
    }

    // Only solid and linear fills are accepted; their colors are forced fully opaque.
    @Nullable
    private static ResolvedTheme.Fill opaqueFill(@Nullable JsonObject block) {
        // Textures are disallowed, so image and nineSlice fills come back null here.
        ResolvedTheme.Fill fill = block == null ? null : fill(block.get("fill"), false);
        if (fill == null) {
            return null;
        }
        if (fill.getType() == ResolvedTheme.Fill.FillType.SOLID) {
            // For example "#FF000080" parses to 0x80FF0000 and leaves here as 0xFFFF0000.
            return ResolvedTheme.Fill.solid(fill.getColor() | 0xFF000000);
        }
        // Stripes fills are rejected for the logo.
        if (fill.getType() != ResolvedTheme.Fill.FillType.LINEAR) {
            return null;
        }
        // Works on a clone so the array returned by getColors is not written to.
        int[] colors = fill.getColors().clone();
        for (int index = 0; index < colors.length; index++) {
            colors[index] |= 0xFF000000;
        }
        return ResolvedTheme.Fill.linear(fill.getAngle(), colors, fill.getStops());
    }

    private static ResolvedTheme.Typography typography(@Nullable JsonObject block) {
        if (block == null) {
            // Weight 0 stands for no explicit heading weight, matching the value computed below
            // for a missing or non-positive weight.
            return new ResolvedTheme.Typography(1f, 0, null, 0f, null, null, "body");
        }

        String headingCase = asString(block.get("headingCase"));
        float weight = numberOr(block.get("headingWeight"), 0);

        // Weight is snapped to a hundred: 550 clamps to 550, 5.5 rounds to 6, giving 600; 40
        // clamps up to 100. headingCase survives only as "upper" or "none".
        return new ResolvedTheme.Typography(
                clamp(numberOr(block.get("scale"), 1f), 0.85f, 1.25f),
                weight <= 0 ? 0 : Math.round(clamp(weight, 100f, 900f) / 100f) * 100,
                "upper".equals(headingCase) || "none".equals(headingCase) ? headingCase : null,
                clamp(numberOr(block.get("letterSpacing"), 0f), -0.05f, 0.2f),
                shadow(block.get("textShadow")),
                shadow(block.get("headingShadow")),
                "heading".equals(asString(block.get("buttonFont"))) ? "heading" : "body"
        );
    }

    @Nullable
    private static ResolvedTheme.Background background(@Nullable JsonObject block) {
        if (block == null) {
            return null;
        }

        JsonObject pattern = asObject(block.get("pattern"));
        String patternType = pattern == null ? null : asString(pattern.get("type"));
        // An empty or "none" pattern type is treated as no pattern.
        if (patternType != null && (patternType.isEmpty() || patternType.equals("none"))) {
            patternType = null;
        }
        Integer patternColor = pattern == null ? null : parseColor(pattern.get("color"));
        JsonObject image = asObject(block.get("image"));
        String fit = asString(block.get("imageFit"));

        // The pattern type is kept only when the pattern color also parses; size defaults to 18
        // and opacity to 1 whenever the pattern object is missing.
        return new ResolvedTheme.Background(
                fill(block.get("fill"), true),
                patternColor == null ? null : patternType,
                patternColor == null ? 0 : patternColor.intValue(),
                pattern == null ? 18f : clamp(numberOr(pattern.get("size"), 18f), 4f, 128f),
                pattern == null ? 1f : clamp(numberOr(pattern.get("opacity"), 1f), 0f, 1f),
                image == null ? null : sha256(image.get("sha256")),
                "tile".equals(fit) || "center".equals(fit) ? fit : "cover",
                clamp(numberOr(block.get("imageOpacity"), 1f), 0f, 1f),
                clamp(numberOr(block.get("imageBlur"), 0f), 0f, 24f),
                clamp(numberOr(block.get("vignette"), 0f), 0f, 1f)
        );
    }

    @Nullable
    private static ResolvedTheme.Surface surface(@Nullable JsonElement element) {
        JsonObject block = asObject(element);
        if (block == null) {
            return null;
        }

        List<ResolvedTheme.Shadow> shadows = new ArrayList<>(maxShadows);
        JsonElement shadowList = block.get("shadows");
        if (shadowList != null && shadowList.isJsonArray()) {
            for (JsonElement item : shadowList.getAsJsonArray()) {
                ResolvedTheme.Shadow shadow = shadow(item);
                // Invalid shadows are skipped before the size check, so a bad first entry still
                // leaves room for two good ones.
                if (shadow != null && shadows.size() < maxShadows) {
                    shadows.add(shadow);
                }
            }
        }

        JsonObject border = asObject(block.get("border"));
        JsonObject glow = asObject(block.get("glow"));
        Integer glowColor = glow == null ? null : parseColor(glow.get("color"));
        JsonObject bevel = asObject(block.get("bevel"));
        Integer bevelColor = bevel == null ? null : parseColor(bevel.get("color"));

        // The border style string is passed through unchecked, defaulting to "solid" when absent
        // or not a string.
        String style = border == null ? null : asString(border.get("style"));
        // Radius is -1 when missing or non-numeric, else clamped to 0..32. Glow becomes a shadow
        // carrying only a blur, and bevel one carrying only a y offset equal to its depth. The
        // border fill may not use textures.
        return new ResolvedTheme.Surface(
                fill(block.get("fill"), true),
                border == null ? null : new ResolvedTheme.Border(
                        clamp(numberOr(border.get("width"), 0f), 0f, 6f),
                        fill(border.get("fill"), false),
                        style == null ? "solid" : style
                ),
                block.has("radius") && hasNumber(block.get("radius")) ? clamp(numberOr(block.get("radius"), 0f), 0f, 32f) : -1f,
                Collections.unmodifiableList(shadows),
                shadow(block.get("innerShadow")),
                glowColor == null ? null : new ResolvedTheme.Shadow(0f, 0f, clamp(numberOr(glow.get("radius"), 0f), 0f, 32f), 0f, glowColor.intValue()),
                bevelColor == null ? null : new ResolvedTheme.Shadow(0f, clamp(numberOr(bevel.get("depth"), 0f), 0f, 10f), 0f, 0f, bevelColor.intValue()),
                clamp(numberOr(block.get("opacity"), 1f), 0.3f, 1f),
                parseColor(block.get("textColor")),
                parseColor(block.get("textGradientTop"))
        );
    }

    @Nullable
    private static ResolvedTheme.Fill fill(@Nullable JsonElement element, boolean allowTextures) {
        JsonObject block = asObject(element);
        // Without a string "type" there is no fill, whatever else the object holds.
        String type = block == null ? null : asString(block.get("type"));
        if (type == null) {
            return null;
        }

        switch (type) {
            case "solid" -> {
                Integer color = parseColor(block.get("color"));
                return color == null ? null : ResolvedTheme.Fill.solid(color.intValue());
            }
            case "linear" -> {
                return gradient(block);
            }
            case "stripes" -> {
                int[] colors = colorStops(block.get("colors"), null);
                // Stripe colors are a plain array of color strings rather than stop objects, and
                // fewer than two valid ones give no fill.
                return colors.length < 2 ? null : ResolvedTheme.Fill.stripes(angle(block), colors);
            }
            case "image" -> {
                JsonObject image = asObject(block.get("image"));
                String sha = image == null ? null : sha256(image.get("sha256"));
                // Image and nineSlice fills need allowTextures; only "tile" as fit turns tiling
                // on.
                return !allowTextures || sha == null ? null : ResolvedTheme.Fill.image(
                        sha,
                        "tile".equals(asString(block.get("fit"))),
                        clamp(numberOr(block.get("opacity"), 1f), 0f, 1f)
                );
            }
            case "nineSlice" -> {
                String texture = identifier(block.get("texture"));
                return !allowTextures || texture == null ? null : ResolvedTheme.Fill.nineSlice(
                        texture,
                        clamp(numberOr(block.get("scale"), 1f), 1f, 4f)
                );
            }
            default -> {
                return null;
            }
        }
    }

    @Nullable
    private static ResolvedTheme.Fill gradient(JsonObject block) {
        JsonElement stops = block.get("stops");
        if (stops == null || !stops.isJsonArray()) {
            return null;
        }

        List<float[]> positions = new ArrayList<>();
        // colorStops appends one position per accepted color, so positions and colors share
        // indices.
        int[] colors = colorStops(stops, positions);
        if (colors.length < 2) {
            return null;
        }

        // Stop positions are clamped to [0, 1] and kept non-decreasing.
        float[] at = new float[colors.length];
        float previous = 0f;
        for (int ind = 0; ind < at.length; ind++) {
            // Each position is clamped and then raised to at least the one before it: [0.3, 0.1,
            // 1.2] becomes [0.3, 0.3, 1.0].
            previous = Math.max(previous, clamp(positions.get(ind)[0], 0f, 1f));
            at[ind] = previous;
        }
        return ResolvedTheme.Fill.linear(angle(block), colors, at);
    }

    private static int[] colorStops(@Nullable JsonElement element, @Nullable List<float[]> positions) {
        if (element == null || !element.isJsonArray()) {
            return new int[0];
        }

        JsonArray array = element.getAsJsonArray();
        // The array is sized to the smaller of the input length and maxStops; if invalid entries
        // are skipped, the loop keeps reading later entries until the array is full.
        int[] out = new int[Math.min(array.size(), maxStops)];
        int count = 0;
        for (JsonElement item : array) {
            if (count == out.length) {
                break;
            }
            // When positions are collected, each item must be an object with a "color" key;
            // otherwise each item is itself a color string.
            JsonObject stop = positions == null ? null : asObject(item);
            Integer color = parseColor(positions == null ? item : (stop == null ? null : stop.get("color")));
            if (color == null) {
                continue;
            }
            if (positions != null) {
                // stop is non-null here because a color was found inside it. A missing "at"
                // defaults to 0 for the first accepted stop and 1 for later ones.
                positions.add(new float[]{numberOr(stop.get("at"), count == 0 ? 0f : 1f)});
            }
            out[count++] = color;
        }
        // Trims the array when invalid entries or a short input left it partly filled.
        return count == out.length ? out : Arrays.copyOf(out, count);
    }

    private static float angle(JsonObject block) {
        // The remainder keeps the sign of the input, so -90 stays -90 and is shifted to 270; 450
        // becomes 90. A missing angle gives 180.
        float angle = numberOr(block.get("angle"), 180f) % 360f;
        return angle < 0 ? angle + 360f : angle;
    }

    @Nullable
    private static ResolvedTheme.Shadow shadow(@Nullable JsonElement element) {
        JsonObject block = asObject(element);
        // A shadow without a valid color is dropped entirely, whatever its offsets.
        Integer color = block == null ? null : parseColor(block.get("color"));
        if (color == null) {
            return null;
        }
        return new ResolvedTheme.Shadow(
                clamp(numberOr(block.get("x"), 0f), -32f, 32f),
                clamp(numberOr(block.get("y"), 0f), -32f, 32f),
                clamp(numberOr(block.get("blur"), 0f), 0f, 48f),
                clamp(numberOr(block.get("spread"), 0f), -16f, 16f),
                color
        );
    }

    // Accepts "#RRGGBB" (made opaque) or "#RRGGBBAA" (reordered to ARGB).
    @Nullable
    public static Integer parseColor(@Nullable JsonElement element) {
        String text = asString(element);
        // Only the 7- or 9-character forms with a leading '#' are accepted; "#RGB" shorthand
        // returns null.
        if (text == null || (text.length() != 7 && text.length() != 9) || text.charAt(0) != '#') {
            return null;
        }

        // Accumulated in a long so eight hex digits fit without touching the sign bit until the
        // final cast.
        long value = 0;
        for (int ind = 1; ind < text.length(); ind++) {
            int digit = Character.digit(text.charAt(ind), 16);
            if (digit < 0) {
                return null;
            }
            value = (value << 4) | digit;
        }
        // For "#11223344" the value is 0x11223344; the low byte 0x44 moves to the top, giving
        // 0x44112233. "#112233" gives 0xFF112233.
        return text.length() == 7
                ? (int) (0xFF000000L | value)
                : (int) (((value & 0xFF) << 24) | (value >>> 8));
    }

    @Nullable
    private static String sha256(@Nullable JsonElement element) {
        String text = asString(element);
        // Requires exactly 64 lowercase hex characters; uppercase digits are rejected.
        if (text == null || text.length() != 64) {
            return null;
        }
        for (int ind = 0; ind < 64; ind++) {
            char c = text.charAt(ind);
            if ((c < '0' || c > '9') && (c < 'a' || c > 'f')) {
                return null;
            }
        }
        return text;
    }

    @Nullable
    private static String identifier(@Nullable JsonElement element) {
        String text = asString(element);
        // Allows 1 to 96 ASCII letters, digits, dots, underscores and hyphens; colons, slashes and
        // spaces make it null.
        if (text == null || text.isEmpty() || text.length() > 96) {
            return null;
        }
        for (int ind = 0; ind < text.length(); ind++) {
            char c = text.charAt(ind);
            boolean ok = (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
                    || c == '.' || c == '_' || c == '-';
            if (!ok) {
                return null;
            }
        }
        return text;
    }

    @Nullable
    static JsonObject asObject(@Nullable JsonElement element) {
        // Returns null for anything that is not a JSON object, including arrays and JsonNull.
        return element != null && element.isJsonObject() ? element.getAsJsonObject() : null;
    }

    @Nullable
    static String asString(@Nullable JsonElement element) {
        // Only string primitives count; a number or boolean is not converted to text.
        return element != null && element.isJsonPrimitive() && element.getAsJsonPrimitive().isString()
                ? element.getAsString() : null;
    }

    private static boolean hasNumber(@Nullable JsonElement element) {
        // NaN works as the marker because numberOr never returns NaN for a parsed value.
        return !Float.isNaN(numberOr(element, Float.NaN));
    }

    static float numberOr(@Nullable JsonElement element, float fallback) {
        // Numeric strings such as "12" are not accepted as numbers.
        if (element == null || !element.isJsonPrimitive() || !element.getAsJsonPrimitive().isNumber()) {
            return fallback;
        }
        try {
            // Values too large for a float, such as 1e40, become infinite and fall back here.
            float value = element.getAsFloat();
            return Float.isNaN(value) || Float.isInfinite(value) ? fallback : value;
        } catch (NumberFormatException ignored) {
            return fallback;
        }
    }

    private static float clamp(float value, float min, float max) {
        return Math.max(min, Math.min(max, value));
    }
}
