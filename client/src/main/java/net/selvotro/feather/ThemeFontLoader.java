package net.selvotro.feather;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import io.github.humbleui.skija.Data;
import io.github.humbleui.skija.FontMgr;
import io.github.humbleui.skija.Typeface;

import it.unimi.dsi.fastutil.ints.IntArrayList;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.Nullable;

/**
 * Loads a theme's font faces from the unpacked theme directory (see {@code ThemeAssets}).
 *
 * <p>Each face is one TTF or OTF file whose bytes must match the face's SHA-256 digest, stay
 * within the size limit, load in Skia and map the checked Latin glyphs. Refused faces are skipped
 * with a warning that names no file; the caller receives null when none survive.
 */
final class ThemeFontLoader {
    private static final Logger logger =
            LoggerFactory2.createAllLevelLogger("ThemeFontLoader");

    /** Code points a theme font must map. */
    private static final int[] latinRanges = {0x41, 0x5A, 0x30, 0x39}; // A, Z, 0, 9

    private ThemeFontLoader() {
    }

    /**
     * The theme's faces, or null when none survive every check.
     */
    static @Nullable FlowFonts.FontTheme loadFaces(@Nullable ThemeAssets.ThemeDirectory root,
                                                   @Nullable JsonArray faces) {
        // A null faces list or null root yields null, the same as a list whose faces are all
        // refused.
        if (faces == null || root == null) return null;

        List<Typeface> typefaces = new ArrayList<>();
        List<String> digests = new ArrayList<>();
        IntArrayList weights = new IntArrayList();
        int considered = 0;
        for (JsonElement element : faces) {
            // At most 12 entries are examined, counting skipped and refused ones. With 15 entries
            // whose first 12 fail, the result is null.
            if (++considered > 12) break;

            JsonObject face = JsonUtils.toJsonObject(element);
            // A missing weight defaults to 400, and fractions truncate, so 450.7 becomes 450.
            int weight = (int) JsonUtils.getDouble(face, "weight", 400.0);
            String sha256 = JsonUtils.getString(face, "sha256");
            // Accepted weights are 1 to 1000 and unique. The first face that loads with a given
            // weight wins, and a refused face does not reserve its weight.
            if (face == null || weight < 1 || weight > 1000
                    || weights.contains(weight)) continue;

            Typeface typeface = loadTypeface(root, JsonUtils.getString(face, "path"), sha256);
            if (typeface == null) continue;

            typefaces.add(typeface);
            // Locale.ROOT keeps the lowering independent of the default locale, such as Turkish
            // dotted i.
            digests.add(sha256.toLowerCase(Locale.ROOT));
            weights.add(weight);
        }

        // weights, digests and typefaces are filled in lockstep, so index i in each describes the
        // same face.
        return typefaces.isEmpty() ? null : new FlowFonts.FontTheme(weights.toIntArray(),
                digests, typefaces.toArray(new Typeface[0]));
    }

    private static @Nullable Typeface loadTypeface(ThemeAssets.ThemeDirectory root,
                                                   @Nullable String rawPath,
                                                   @Nullable String sha256) {
        Path file = ThemeAssets.resolveThemePath(root, rawPath);
        // The read is capped at 1048576 bytes (1 MiB). A missing path or a null read refuses the
        // face.
        byte[] bytes = file == null ? null : ThemeAssets.readCapped(file, 1048576L);
        // The cheap magic check runs before hashing. The warning names no file.
        if (bytes == null || !isFontFile(bytes) || !ThemeAssets.matchesSha256(bytes, sha256)) {
            logger.warn("Theme font refused (missing, too large, not TTF/OTF or not the launcher's file)");
            return null;
        }
        return createTypeface(bytes);
    }

    /** Magic bytes only: 00 01 00 00 (TrueType), "OTTO" (CFF OpenType) or "true" (old Mac TrueType). */
    static boolean isFontFile(byte[] bytes) {
        // Twelve bytes is the size of the sfnt offset table that starts every TTF or OTF file, so
        // shorter input cannot be a font.
        if (bytes.length < 12) return false;
        // The first four bytes are read big-endian, as the sfnt header stores them.
        int tag = ((bytes[0] & 0xff) << 24) | ((bytes[1] & 0xff) << 16)
                | ((bytes[2] & 0xff) << 8) | (bytes[3] & 0xff);
        return tag == 0x00010000 || tag == 0x4F54544F || tag == 0x74727565;
    }

    /**
     * Reads the bytes and returns the face only when it loads and maps the checked Latin glyphs.
     */
    static @Nullable Typeface createTypeface(byte[] bytes) {
        Typeface typeface;
        // Skia face creation is serialized with every other user of FlowFonts.LOCK.
        synchronized (FlowFonts.LOCK) {
            try (Data data = Data.makeFromBytes(bytes)) {
                typeface = FontMgr.getDefault().makeFromData(data);
            } catch (RuntimeException exception) {
                logger.warn("Theme font refused (Skia could not read it)");
                return null;
            }
        }

        if (typeface == null) {
            logger.warn("Theme font refused (Skia could not read it)");
            return null;
        }

        for (int codePoint : latinRanges) {
            // Glyph id 0 is the missing-glyph slot, so 0 means the code point is unmapped. Only
            // these four code points are probed, not the spans between them.
            if (typeface.getUTF32Glyph(codePoint) == 0) {
                logger.warn("Theme font refused (no Latin glyphs)");
                typeface.close(); // release the rejected face
                return null;
            }
        }
        // The caller owns the returned face.
        return typeface;
    }
}
