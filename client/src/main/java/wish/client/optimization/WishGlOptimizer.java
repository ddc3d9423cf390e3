package wish.client.optimization;

import org.lwjgl.opengl.GL20;

/**
 * Reduces redundant OpenGL state changes — cuts driver overhead.
 */
public class WishGlOptimizer {

    // State tracking (what is currently bound on GPU)
    private static int activeProgram    = -1;
    /**
     * -1 marks "unknown", so the first bind of any other id always reaches GL.
     */
    private static int activeTexture2D  = -1;

    // Uniform value cache — skip upload if value unchanged
    private static final int MAX_LOCATIONS = 1024;
    /**
     * Only locations 0 to 1023 are cached; any other location, including -1, is always sent to GL.
     */
    private static final int[]   intUniformCache   = new int[MAX_LOCATIONS];
    private static final float[] floatUniformCache = new float[MAX_LOCATIONS];
    private static final float[][] mat4Cache       = new float[MAX_LOCATIONS][16];
    private static final boolean[] mat4Valid       = new boolean[MAX_LOCATIONS];

    static {
        // Arrays start at 0, so without this fill a first upload of 0 would look unchanged and be
        // skipped.
        reset();
    }

    // Statistics
    private static long redundantUniformSkips = 0L;
    private static long totalUniformSets      = 0L;

    /**
     * Uniform caches are keyed by location alone, not by program, so useProgram clears them when
     * the program changes. Call this whenever GL state is changed outside this class, or later calls will be
     * wrongly skipped.
     */
    public static void reset() {
        activeProgram   = -1;
        activeTexture2D = -1;
        clearUniformCaches();
    }

    private static void clearUniformCaches() {
        java.util.Arrays.fill(intUniformCache, Integer.MIN_VALUE);
        // Float.compare treats NaN as equal to itself and 0.0 as different from -0.0.
        java.util.Arrays.fill(floatUniformCache, Float.NaN);
        java.util.Arrays.fill(mat4Valid, false);
    }

    // ── Texture Binding ──────────────────────────────────────────────────────

    public static void bindTexture(int textureId) {
        if (textureId == activeTexture2D) return;
        activeTexture2D = textureId;
        org.lwjgl.opengl.GL11.glBindTexture(
            org.lwjgl.opengl.GL11.GL_TEXTURE_2D, textureId
        );
    }

    // ── Program Binding ──────────────────────────────────────────────────────

    public static void useProgram(int programId) {
        if (programId == activeProgram) return;
        activeProgram = programId;
        clearUniformCaches();
        GL20.glUseProgram(programId);
    }

    // ── Uniform Setting with Caching ──────────────────────────────────────────

    /**
     * Sets a uniform int — skips GL call if the value hasn't changed.
     */
    public static boolean setUniform1i(int location, int value) {
        totalUniformSets++;
        if (location >= 0 && location < MAX_LOCATIONS) {
            if (intUniformCache[location] == value) {
                redundantUniformSkips++;
                // Returns false when the call was skipped and true when it was sent to GL.
                return false;
            }
            intUniformCache[location] = value;
        }
        org.lwjgl.opengl.GL20.glUniform1i(location, value);
        return true;
    }

    /**
     * Sets a uniform float — skips GL call if the value hasn't changed.
     */
    public static boolean setUniform1f(int location, float value) {
        totalUniformSets++;
        if (location >= 0 && location < MAX_LOCATIONS) {
            if (Float.compare(floatUniformCache[location], value) == 0) {
                redundantUniformSkips++;
                return false;
            }
            floatUniformCache[location] = value;
        }
        org.lwjgl.opengl.GL20.glUniform1f(location, value);
        return true;
    }

    /**
     * Sets a Mat4 uniform — skips GL call if the matrix hasn't changed.
     */
    public static boolean setUniformMatrix4fv(int location, boolean transpose,
                                               java.nio.FloatBuffer data) {
        totalUniformSets++;
        // A null buffer or one with fewer than 16 floats skips the cache and goes straight to GL.
        // Only the first 16 floats are compared.
        if (location >= 0 && location < MAX_LOCATIONS && data != null && data.remaining() >= 16) {
            // Absolute get(index) leaves the buffer's position unchanged, so GL receives the same
            // data.
            int pos = data.position();
            float[] cache = mat4Cache[location];
            if (mat4Valid[location]) {
                boolean same = true;
                for (int i = 0; i < 16; i++) {
                    // Plain != treats 0.0 and -0.0 as equal, and NaN is never equal, so a matrix
                    // holding NaN is always uploaded.
                    if (data.get(pos + i) != cache[i]) {
                        same = false;
                        break;
                    }
                }
                if (same) {
                    redundantUniformSkips++;
                    return false;
                }
            }
            // Cache new values
            for (int i = 0; i < 16; i++) {
                cache[i] = data.get(pos + i);
            }
            mat4Valid[location] = true;
        }
        org.lwjgl.opengl.GL20.glUniformMatrix4fv(location, transpose, data);
        return true;
    }

    // ── Statistics ───────────────────────────────────────────────────────────

    public static long getRedundantUniformCount() { return redundantUniformSkips; }
    public static long getTotalUniformCount()     { return totalUniformSets; }
}
