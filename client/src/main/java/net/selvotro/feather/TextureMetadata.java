package net.selvotro.feather;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

/**
 * Per-asset extra fields from a {@code files} JSON object: the {@code face} value
 * of each entry under {@code images} and {@code textures}, and the four-value
 * {@code slice} inset of each texture. Absent data parses into empty metadata.
 */
public final class TextureMetadata {

    /** Empty metadata — every lookup returns null. */
    public static final TextureMetadata EMPTY = new TextureMetadata(Map.of(), Map.of(), Map.of());

    private final Map<String, Integer> imageFaces;
    private final Map<String, Integer> textureFaces;
    private final Map<String, int[]> textureSlices;

    private TextureMetadata(Map<String, Integer> imageFaces, Map<String, Integer> textureFaces, Map<String, int[]> textureSlices) {
        this.imageFaces = imageFaces;
        this.textureFaces = textureFaces;
        this.textureSlices = textureSlices;
    }

    public static TextureMetadata parse(@Nullable JsonElement files) {
        final JsonObject root = ThemeParser.asObject(files);

        // A missing or non-object files value gives EMPTY, not a new instance.
        if (root == null) return EMPTY;

        final Map<String, Integer> imageFaces = new HashMap<>();
        final Map<String, Integer> textureFaces = new HashMap<>();
        final Map<String, int[]> textureSlices = new HashMap<>();
        final JsonObject images = ThemeParser.asObject(root.get("images"));

        if (images != null) {
            for (Map.Entry<String, JsonElement> entry : images.entrySet()) {
                readFace(imageFaces, entry);
            }
        }

        final JsonObject textures = ThemeParser.asObject(root.get("textures"));

        if (textures != null) {
            for (Map.Entry<String, JsonElement> entry : textures.entrySet()) {
                readFace(textureFaces, entry);

                // Faces and slices are stored independently, so a texture may have a slice without
                // a face, or a face without a slice.
                final int[] slice = readSlice(ThemeParser.asObject(entry.getValue()));

                if (slice != null) textureSlices.put(entry.getKey(), slice);
            }
        }

        return new TextureMetadata(imageFaces, textureFaces, textureSlices);
    }

    private static void readFace(Map<String, Integer> faces, Map.Entry<String, JsonElement> entry) {
        // Entries that are not objects, or whose face fails parseColor, are skipped silently.
        final JsonObject file = ThemeParser.asObject(entry.getValue());
        final Integer face = file == null ? null : ThemeParser.parseColor(file.get("face"));

        if (face != null) faces.put(entry.getKey(), face);
    }

    /**
     * Parses a {@code slice} array of four insets. The whole slice is rejected
     * (null) if any value lies outside 0 to 256; valid values are rounded to integers.
     */
    private static int @Nullable [] readSlice(@Nullable JsonObject file) {
        final JsonElement element = file == null ? null : file.get("slice");

        if (element == null || !element.isJsonArray() || element.getAsJsonArray().size() != 4) return null;

        final int[] slice = new int[4];

        for (int ind = 0; ind < 4; ind++) {
            // Non-numeric elements fall back to -1, which fails the range check and rejects the
            // whole slice.
            final float inset = ThemeParser.numberOr(element.getAsJsonArray().get(ind), -1f);

            if (inset < 0 || inset > 256.0F) return null;

            // Both bounds are inclusive. For example, 255.6 rounds to 256 and 2.5 rounds to 3.
            slice[ind] = Math.round(inset);
        }

        return slice;
    }

    @Nullable
    public Integer getImageFace(String sha256) {
        return this.imageFaces.get(sha256);
    }

    @Nullable
    public Integer getTextureFace(String textureId) {
        return this.textureFaces.get(textureId);
    }

    /**
     * The stored array itself is returned, so writes to it change every later lookup for that
     * texture.
     */
    public int @Nullable [] getTextureSlice(String textureId) {
        return this.textureSlices.get(textureId);
    }
}
