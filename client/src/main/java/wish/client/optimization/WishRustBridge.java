/*
 * Binds through JNA to the wish_core native library once, from the static initializer. It tries a
 * fixed file under the user's home directory, then the system library path by name, and then
 * copies a bundled jar resource to that file and loads it from there. On success it calls
 * wish_core_init for the SIMD level and then wish_core_version. Any failure leaves available false
 * and the fallback version string in place, and cullSingle then uses its pure Java path.
 * fastDistanceSq and fastHash go to WishNativeEngine instead of this binding.
 */
package wish.client.optimization;

import com.sun.jna.Library;
import com.sun.jna.Native;
import com.sun.jna.Structure;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * JNA bridge to the wish_core native library,
 * with pure Java fallbacks when the library cannot be loaded.
 */
public class WishRustBridge {

    /**
     * JNA binds each method to the native export with the same name; Java arrays are passed to
     * native code as pointers to their elements.
     */
    public interface WishCoreLibrary extends Library {
        String wish_core_version();
        int wish_core_init();
        double wish_fast_distance_sq(double ax, double ay, double az, double bx, double by, double bz);
        int wish_cull_single(double camX, double camY, double camZ, 
                             float[] planes, int planesLen, 
                             NativeAabb aabb, double maxDistSq);
        int wish_cull_batch(double camX, double camY, double camZ, 
                            float[] planes, int planesLen, 
                            NativeAabb[] bounds, int bboxCount, double maxDistSq, 
                            byte[] results);
        long wish_fast_hash(byte[] data, long seed);
        void wish_mat4_mul(float[] a, float[] b, float[] out);
    }

    /**
     * JNA lays out the fields in this declared order, so it must match the native struct: six
     * doubles, the minimum corner first and then the maximum.
     */
    @Structure.FieldOrder({"minX", "minY", "minZ", "maxX", "maxY", "maxZ"})
    public static class NativeAabb extends Structure {
        public double minX, minY, minZ, maxX, maxY, maxZ;

        // By-value variant; the interface methods take the plain class, which JNA passes by
        // reference.
        public static class ByValue extends NativeAabb implements Structure.ByValue {}

        public NativeAabb() {}
        public NativeAabb(double minX, double minY, double minZ, double maxX, double maxY, double maxZ) {
            this.minX = minX; this.minY = minY; this.minZ = minZ;
            this.maxX = maxX; this.maxY = maxY; this.maxZ = maxZ;
        }
    }

    /**
     * Stays null when loading fails; the cull path checks available and INSTANCE before using it.
     */
    private static WishCoreLibrary INSTANCE = null;
    private static volatile boolean available = false;
    private static volatile boolean initialized = false;
    private static String version = "Pure Java Fallback";
    private static int simdLevel = 0;

    static { init(); }

    public static synchronized void init() {
        // initialized is set before the attempt, so a load that fails is not tried again on later
        // calls.
        if (initialized) return;
        initialized = true;
        try {
            File nativeFile = new File(System.getProperty("user.home"), ".minecraft/versions/1.21.11/natives/libwish_core.so");
            // An existing file is loaded directly, and the other two sources are only tried if
            // that file is absent.
            if (nativeFile.exists()) {
                INSTANCE = Native.load(nativeFile.getAbsolutePath(), WishCoreLibrary.class);
                available = true;
            } else {
                // Try the library search path
                try {
                    // Native.load throws if the library is not found, which sends control to the
                    // resource extraction below.
                    INSTANCE = Native.load("wish_core", WishCoreLibrary.class);
                    available = true;
                } catch (Throwable t) {
                    // Extract from the mod jar resources
                    InputStream inputStream = WishRustBridge.class.getResourceAsStream("/assets/wish/natives/linux-x86_64/libwish_core.so");
                    if (inputStream != null) {
                        try {
                            // The result of mkdirs is not checked; a failing copy or load throws
                            // to the outer catch, which marks the library unavailable.
                            nativeFile.getParentFile().mkdirs();
                            Files.copy(inputStream, nativeFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
                        } finally {
                            // Closed in finally so the jar stream is released even when the copy
                            // throws.
                            inputStream.close();
                        }
                        INSTANCE = Native.load(nativeFile.getAbsolutePath(), WishCoreLibrary.class);
                        available = true;
                    }
                }
            }
        } catch (Throwable t) {
            available = false;
        }

        if (available && INSTANCE != null) {
            try {
                // wish_core_init runs before the version call. The log label shows AVX2+FMA for
                // any level of 2 or higher and SSE4.1 for everything else, level 0 included.
                simdLevel = INSTANCE.wish_core_init();
                version = INSTANCE.wish_core_version();
                System.out.println("[WishCore/Rust] " + version + " bound to JVM (SIMD Level: " + (simdLevel >= 2 ? "AVX2+FMA" : "SSE4.1") + ")");
            } catch (Throwable t) {
                // INSTANCE stays set, but available is false, so cullSingle still takes the Java
                // path.
                available = false;
                System.err.println("[WishCore/Rust] Bound failed during init: " + t);
            }
        } else {
            System.out.println("[WishCore/Rust] Native library not found. Pure Java high-throughput mode active.");
        }
    }

    public static boolean isAvailable() {
        return available;
    }

    public static String getVersion() {
        return version;
    }

    public static int getSimdLevel() {
        return simdLevel;
    }

    // Math wrappers delegating to WishNativeEngine
    public static double fastDistanceSq(double x1, double y1, double z1, double x2, double y2, double z2) {
        // Delegates to WishNativeEngine, so it does not depend on whether this binding loaded.
        return WishNativeEngine.fastDistanceSq(x1, y1, z1, x2, y2, z2);
    }

    public static long fastHash(byte[] data) {
        return WishNativeEngine.fastHash(data);
    }

    /**
     * Returns true when the box should be kept (in range and inside the frustum) and false when it
     * is culled.
     */
    public static boolean cullSingle(double camX, double camY, double camZ,
                                     float[] frustumPlanes, boolean hasPlanes,
                                     double minX, double minY, double minZ,
                                     double maxX, double maxY, double maxZ, double maxDistSq) {
        if (!available || INSTANCE == null) {
            // Pure Java Fallback
            double centerX = (minX + maxX) * 0.5;
            double centerY = (minY + maxY) * 0.5;
            double centerZ = (minZ + maxZ) * 0.5;

            double dx = centerX - camX;
            double dy = centerY - camY;
            double dz = centerZ - camZ;
            double distSq = dx * dx + dy * dy + dz * dz;

            if (maxDistSq > 0.0 && distSq > maxDistSq) {
                return false;
            }

            // Planes are six groups of four floats (a, b, c, d), so 24 values are needed; a
            // shorter array or hasPlanes false skips the frustum test.
            if (hasPlanes && frustumPlanes != null && frustumPlanes.length >= 24) {
                for (int i = 0; i < 6; i++) {
                    int offset = i * 4;
                    float a = frustumPlanes[offset];
                    float b = frustumPlanes[offset + 1];
                    float c = frustumPlanes[offset + 2];
                    float d = frustumPlanes[offset + 3];

                    // Picks the box corner that lies furthest along the plane normal. If even that
                    // corner is behind the plane, the whole box is outside. For the plane x - 10
                    // >= 0 (a = 1, d = -10) and a box with x from 0 to 8, px = 8 gives -2 < 0, so
                    // the box is culled.
                    double px = a > 0.0f ? maxX : minX;
                    double py = b > 0.0f ? maxY : minY;
                    double pz = c > 0.0f ? maxZ : minZ;

                    if (a * px + b * py + c * pz + d < 0.0) {
                        return false;
                    }
                }
            }
            return true;
        }
        NativeAabb nativeAabb = new NativeAabb(minX, minY, minZ, maxX, maxY, maxZ);
        // Without planes the native side gets a length of 0; a nonzero returned mask means the box
        // is kept.
        int mask = INSTANCE.wish_cull_single(camX, camY, camZ, frustumPlanes, (hasPlanes && frustumPlanes != null) ? frustumPlanes.length : 0, nativeAabb, maxDistSq);
        return mask != 0;
    }
}
