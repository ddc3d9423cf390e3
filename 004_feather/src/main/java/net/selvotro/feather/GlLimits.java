package net.selvotro.feather;

import it.unimi.dsi.fastutil.ints.Int2IntMap;
import it.unimi.dsi.fastutil.ints.Int2IntMaps;
import it.unimi.dsi.fastutil.ints.Int2IntOpenHashMap;
import it.unimi.dsi.fastutil.ints.IntImmutableList;

import java.util.BitSet;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import static org.lwjgl.opengl.GL11.GL_EXTENSIONS;
import static org.lwjgl.opengl.GL11.GL_MAX_TEXTURE_SIZE;
import static org.lwjgl.opengl.GL11.GL_NO_ERROR;
import static org.lwjgl.opengl.GL11.GL_VERSION;
import static org.lwjgl.opengl.GL11.glGetError;
import static org.lwjgl.opengl.GL11.glGetInteger;
import static org.lwjgl.opengl.GL11.glGetString;
import static org.lwjgl.opengl.GL30.GL_MAX_RENDERBUFFER_SIZE;
import static org.lwjgl.opengl.GL30.GL_NUM_EXTENSIONS;
import static org.lwjgl.opengl.GL30.glGetStringi;
import static org.lwjgl.opengl.GL43.GL_MAX_FRAMEBUFFER_HEIGHT;
import static org.lwjgl.opengl.GL43.GL_MAX_FRAMEBUFFER_WIDTH;

/**
 * Utility class for querying and caching OpenGL implementation limits and capabilities.
 *
 */
public final class GlLimits {

    /**
     * The full list of integer parameters queried from OpenGL.
     */
    public static final IntImmutableList QUERIED_PARAMS = buildQueryList();

    private static Int2IntMap limitCache = null;
    private static int glVersion = -1;
    private static Collection<String> extensions = null;

    private GlLimits() {
    }

    /**
     * Returns the cached value for a single OpenGL integer parameter.
     * @param pname the OpenGL parameter name.
     * @return the queried value, {@code -1} if the query failed, or {@code 0} if it was not queried.
     */
    public static int getLimit(int pname) {
        if (limitCache == null) {
            loadLimits();
        }

        return limitCache.getOrDefault(pname, 0);
    }

    /**
     * Returns the maximum 2D texture dimension supported by the current GL implementation.
     * @return maximum texture size in texels, or 4096 if unavailable.
     */
    public static int getMaxTextureSize() {
        int size = getLimit(GL_MAX_TEXTURE_SIZE);
        return size > 0 ? size : 4096;
    }

    /**
     * Returns the maximum framebuffer width, falling back to the maximum texture size.
     * @return maximum framebuffer width in pixels.
     */
    public static int getMaxLayeredTextureSize() {
        int size = getLimit(GL_MAX_FRAMEBUFFER_WIDTH);
        return size > 0 ? size : getMaxTextureSize();
    }

    /**
     * Returns the maximum framebuffer height, falling back to the maximum texture size.
     * @return maximum framebuffer height in pixels.
     */
    public static int getMaxTextureArraySize() {
        int size = getLimit(GL_MAX_FRAMEBUFFER_HEIGHT);
        return size > 0 ? size : getMaxTextureSize();
    }

    /**
     * Returns the maximum renderbuffer dimension supported by the current GL implementation.
     * @return maximum renderbuffer size in pixels.
     */
    public static int getMaxRenderbufferSize() {
        int size = getLimit(GL_MAX_RENDERBUFFER_SIZE);
        return size > 0 ? size : getMaxTextureSize();
    }

    /**
     * Returns the smallest of the texture, renderbuffer and framebuffer size limits.
     */
    public static int getSafeTextureSize() {
        return Math.min(
            Math.min(getMaxTextureSize(), getMaxRenderbufferSize()),
            Math.min(getMaxLayeredTextureSize(), getMaxTextureArraySize())
        );
    }

    /**
     * Checks if a texture size fits within the maximum texture size.
     * @param size the texture dimension to check.
     * @return true if valid, false if it exceeds the maximum texture size or is zero/negative.
     */
    public static boolean isValidTextureSize(int size) {
        return size > 0 && size <= getMaxTextureSize();
    }

    /**
     * Clamps a requested size to the safe texture size and rounds it down to a power of two.
     * @param requested the texture dimension to validate.
     * @return the clamped dimension, at least 1.
     */
    public static int clampToPowerOfTwo(int requested) {
        int safe = getSafeTextureSize();

        int clamped = Math.min(requested, safe);

        if (clamped <= 0) {
            return 1;
        }

        return Integer.highestOneBit(clamped);
    }

    /**
     * Returns 80% of the maximum texture size.
     */
    public static int getPreferredTextureSize() {
        return (int) (getMaxTextureSize() * 0.8);
    }

    /**
     * Returns the cached immutable map of queried OpenGL limits.
     * @return immutable mapping of parameter names to values.
     */
    public static Int2IntMap getLimits() {
        if (limitCache == null) {
            loadLimits();
        }

        return limitCache;
    }

    /**
     * Returns the detected OpenGL version, encoded as [major][minor] (e.g. 32 for GL 3.2).
     * @return the encoded version.
     */
    public static int getGlVersion() {
        if (glVersion == -1) {
            loadGlVersion();
        }

        return glVersion;
    }

    /**
     * Returns the cached set of supported OpenGL extensions.
     * @return collection of extension names.
     */
    public static Collection<String> getExtensions() {
        if (extensions == null) {
            loadExtensions();
        }

        return extensions;
    }

    /**
     * Populates the limit cache by querying every parameter in {@link #QUERIED_PARAMS}.
     */
    private static void loadLimits() {
        if (limitCache == null) {
            limitCache = new Int2IntOpenHashMap();

            while (glGetError() != GL_NO_ERROR) {
                // clear errors
            }

            for (int param : QUERIED_PARAMS) {
                int value = glGetInteger(param);
                if (glGetError() == GL_NO_ERROR) {
                    limitCache.put(param, value);
                } else {
                    limitCache.put(param, -1);
                }
            }

            limitCache = Int2IntMaps.unmodifiable(limitCache);
        }
    }

    /**
     * Parses the OpenGL version string into an encoded integer.
     * @throws IllegalStateException if glGetString fails.
     */
    private static void loadGlVersion() {
        String versionStr = glGetString(GL_VERSION);

        if (versionStr == null) {
            throw new IllegalStateException("Unable to query OpenGL version.");
        }

        int major = 0;
        int minor = 0;
        if (!versionStr.contains("OpenGL ES")) {
            major = (versionStr.charAt(0) - 0x30);
            minor = (versionStr.charAt(2) - 0x30);
        } else {
            major = (versionStr.charAt(10) - 0x30);
            minor = (versionStr.charAt(12) - 0x30);
        }

        glVersion = major * 10 + minor;
    }


    /**
     * Loads the extension list using the appropriate method for the detected GL version.
     */
    private static void loadExtensions() {
        if (extensions != null) {
            return;
        }
        if (glVersion == -1) {
            loadGlVersion();
        }
        extensions = glVersion >= 30 ? loadExtensionsIndexed() : loadExtensionsLegacy();
    }

    /**
     * Loads extensions for GL 3.0+ using indexed queries.
     */
    private static Collection<String> loadExtensionsIndexed() {
        int count = glGetInteger(GL_NUM_EXTENSIONS);
        Set<String> set = new HashSet<>(count);
        for (int i = 0; i < count; i++) {
            set.add(glGetStringi(GL_EXTENSIONS, i));
        }
        return set;
    }

    /**
     * Loads extensions for older GL versions from a whitespace-separated string.
     */
    private static Collection<String> loadExtensionsLegacy() {
        String extStr = glGetString(GL_EXTENSIONS);
        if (extStr == null) {
            throw new IllegalStateException("Unable to query OpenGL extensions.");
        }

        Set<String> set = new HashSet<>();

        String separators = " \t\n\r\f\u000b";

        int start = 0;
        int end;

        while ((end = indexOfAny(extStr, start, separators)) != -1) {
            if (end > start) {
                set.add(extStr.substring(start, end));
            }
            start = end + 1;
        }

        if (start < extStr.length()) {
            set.add(extStr.substring(start));
        }

        return set;
    }

    private static int indexOfAny(String str, int start, CharSequence chars) {
        BitSet bits = new BitSet(65536);

        for (int i = 0; i < chars.length(); i++) {
            bits.set(chars.charAt(i));
        }

        for (int i = start, len = str.length(); i < len; i++) {
            if (bits.get(str.charAt(i))) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Builds the list of numeric OpenGL parameters to query during initialization.
     */
    private static IntImmutableList buildQueryList() {
        // Raw GL parameter enums
        return IntImmutableList.of(new int[]{33310, 33388, 33512, 33309, 33307, 33308, 34814, 36345, 35739, 35738,
                36346, 3408, 3379, 32883, 34076, 34040, 35071, 35883, 34930, 35660, 35661, 34045, 37653, 37654, 37655,
                37656, 34024, 3386, 34852, 35068, 33371, 32937, 37134, 37135, 37136, 36441, 3378, 34921, 35658, 36347,
                35371, 35377, 37154, 36348, 37157, 35657, 36349, 35373, 35379, 37155, 37156, 35881, 35372, 36319, 37589,
                37587, 37588, 37307, 37308, 33379, 33381, 33380, 33382, 37052, 35380, 37087, 35375, 35376, 33390, 35374,
                37085, 37083, 37078, 37080, 37081, 37079, 37082, 37084, 33000, 33001, 36203, 35077, 35076});
    }
}
