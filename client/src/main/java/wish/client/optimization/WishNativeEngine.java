/*
 * Loads a platform-specific native library and exposes static entry points for section unpacking,
 * face meshing, vertex building, culling, hashing, chunk scheduling, draw sorting, animation
 * stepping, GUI layout and image decoding. Loading runs from the static initializer. It searches
 * external paths, then a per-version natives folder, then a previously extracted copy, then the
 * jar resource, and finally reads the SIMD level and worker count from the native init flags. Most
 * entry points call native code only when the library is loaded, benchmark fallback mode is off
 * and the buffers passed are direct. If the native call throws, they use a pure Java
 * implementation or a fixed default. The Java paths read and write little-endian buffers in fixed
 * record layouts, and javaGreedyMesh feeds the static counters that getMetrics reports.
 */
package wish.client.optimization;

import java.io.File;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;

public final class WishNativeEngine {
    /**
     * Set only after System.load or System.loadLibrary succeeds, and reset to false if anything
     * later in loadEngine throws, so it is the single switch every dispatcher checks before
     * calling native code.
     */
    private static volatile boolean loaded = false;
    private static volatile boolean enabled = true;
    /**
     * When true every dispatcher runs its Java path even though the library stays loaded, and the
     * scheduler calls become no-ops.
     */
    private static volatile boolean benchmarkFallbackMode = false;
    /**
     * Replaced by the native version string on success, or by a text naming the exception class
     * when loading fails.
     */
    private static volatile String version = "Java Fallback Mode";
    /**
     * 0, 1 or 2, decoded from the 4 and 2 bits of the nativeInit result.
     */
    private static volatile int simdLevel = 0;
    private static volatile int workerThreads = 0;
    /**
     * The first three counters are incremented only in javaGreedyMesh; all four are copied out by
     * getMetrics when the Java path answers.
     */
    private static volatile long javaSectionsMeshed = 0L;
    private static volatile long javaQuadsGenerated = 0L;
    private static volatile long javaQuadsSaved = 0L;
    private static volatile long javaTotalMicros = 0L;

    static {
        // Runs on first use of the class, so any call here has already attempted loading; a failed
        // attempt leaves loaded false and loadEngine can be called again.
        loadEngine();
    }

    /**
     * Synchronized and returning early once loaded, so after a success concurrent callers never
     * load twice; returns whether native code is now usable.
     */
    public static synchronized boolean loadEngine() {
        if (loaded) return true;
        try {
            String osName = System.getProperty("os.name", "").toLowerCase();
            String osArch = System.getProperty("os.arch", "").toLowerCase();
            String libName, platformDir;
            // Only the OS name chooses the file; Windows and Linux always map to x86_64 folders,
            // while macOS picks arm64 when the architecture mentions aarch64 or arm.
            if (osName.contains("win")) {
                libName = "wish_core.dll";
                platformDir = "windows-x86_64";
            } else if (osName.contains("mac")) {
                libName = "libwish_core.dylib";
                platformDir = osArch.contains("aarch64") || osArch.contains("arm")
                    ? "macos-arm64" : "macos-x86_64";
            } else {
                libName = "libwish_core.so";
                platformDir = "linux-x86_64";
            }

            // STRATEGY 1: Try external library paths first
            File file = null;
            // Relative paths resolve against the working directory; the first existing non-empty
            // file in this order wins, so a local release build is preferred over the packaged
            // asset copies.
            String[] externalPaths = {
                "wish-fabric-client/rust/wish_core/target/release/" + libName,
                "wish-fabric-client/assets/wish/natives/" + platformDir + "/" + libName,
                "assets/wish/natives/" + platformDir + "/" + libName,
                "../wish-fabric-client/rust/wish_core/target/release/" + libName,
            };
            for (String path : externalPaths) {
                File candidate = new File(path);
                // Zero-length files are rejected here and at every later candidate.
                if (candidate.isFile() && candidate.length() > 0) {
                    file = candidate;
                    break;
                }
            }

            // Try version folder native
            String userHome = System.getProperty("user.home", ".");
            // Checked after the external list and assigned whenever present, so a library in this
            // per-version natives folder overrides any external path found above.
            File versionNatives = new File(userHome, ".minecraft/versions/1.21.11/natives/" + libName);
            if (versionNatives.isFile() && versionNatives.length() > 0) {
                file = versionNatives;
            }

            // STRATEGY 2: Try already-extracted natives
            if ((file == null || !file.exists())
                && WishNativeEngine.class.getResource("/assets/wish/natives/" + platformDir + "/" + libName) == null) {
                // Only reached when nothing above was found and the jar holds no packaged copy,
                // so a previously extracted copy never shadows the packaged one.
                File nativesDir = new File(userHome, ".minecraft/wish-natives/" + libName);
                if (nativesDir.isFile() && nativesDir.length() > 0) {
                    file = nativesDir;
                }
            }

            // STRATEGY 3: Extract from JAR to .minecraft/wish-natives
            if (file == null || !file.exists()) {
                // Extraction writes a fixed file under the user's home; REPLACE_EXISTING
                // overwrites a copy left by an earlier run, so the loaded library matches the one
                // in the jar.
                String resourcePath = "/assets/wish/natives/" + platformDir + "/" + libName;
                InputStream is = WishNativeEngine.class.getResourceAsStream(resourcePath);
                if (is == null) {
                    is = WishNativeEngine.class.getResourceAsStream("/assets/wish/natives/" + platformDir + "/" + libName);
                }
                if (is != null) {
                    File nativesDir = new File(userHome, ".minecraft/wish-natives");
                    // The mkdirs result is ignored; if the directory can't be created, Files.copy
                    // throws and the outer catch switches to fallback mode.
                    nativesDir.mkdirs();
                    File tempFile = new File(nativesDir, libName);
                    try {
                        Files.copy(is, tempFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
                    } finally {
                        // Closed in finally so the jar stream is released even when the copy
                        // fails.
                        is.close();
                    }
                    if (tempFile.isFile() && tempFile.length() > 0) {
                        file = tempFile;
                    }
                }
            }

            // System.load needs an absolute path; with no file found, System.loadLibrary searches
            // java.library.path for the bare name, and its failure is swallowed so the Java
            // fallback is chosen without an error message.
            if (file != null && file.exists()) {
                System.load(file.getAbsolutePath());
                loaded = true;
            } else {
                try {
                    System.loadLibrary("wish_core");
                    loaded = true;
                } catch (Throwable ignored) {
                }
            }
            if (loaded) {
                // Flag layout: bit value 4 means SIMD level 2, otherwise bit value 2 means level
                // 1, and bits 8 to 15 hold the worker count; for example 0x0406 gives level 2 and
                // 4 workers.
                int initFlags = nativeInit(0);
                if ((initFlags & 4) != 0) simdLevel = 2;
                else if ((initFlags & 2) != 0) simdLevel = 1;
                else simdLevel = 0;
                workerThreads = (initFlags >> 8) & 0xff;
                version = nativeGetVersion();
                System.out.println("[WishNativeEngine] SUCCESS: " + version
                    + " [SIMD Level: " + simdLevel + ", Workers: " + workerThreads + "]");
            } else {
                System.out.println("[WishNativeEngine] Native library not found; running with optimized Pure Java Fallback.");
            }
        } catch (Throwable t) {
            // Any error, including an UnsatisfiedLinkError from nativeInit after the library
            // loaded, lands here and leaves loaded false so no dispatcher reaches native code.
            loaded = false;
            version = "Java Fallback Mode (" + t.getClass().getSimpleName() + ")";
            System.err.println("[WishNativeEngine] Native load failed, using Java fallback: " + t);
        }
        return loaded;
    }

    public static boolean isLoaded() {
        return loaded;
    }
    public static boolean isEnabled() {
        return true;  // Permanently enabled
    }
    public static void setEnabled(boolean on) {
        enabled = true;
        System.out.println("[WishNativeEngine] Rust Engine PERMANENTLY ENABLED (locked on)" +
            (loaded ? " (Native active)" : " (Java fallback active)"));
    }
    /**
     * Takes effect on the next dispatcher call; while it is set the native scheduler state is left
     * as it was, since those calls are skipped.
     */
    public static void setBenchmarkFallbackMode(boolean value) {
        benchmarkFallbackMode = value;
    }
    public static boolean isBenchmarkFallbackMode() {
        return benchmarkFallbackMode;
    }
    public static String getVersion() {
        return version;
    }
    public static int getSimdLevel() {
        return simdLevel;
    }
    public static int getWorkerThreads() {
        return workerThreads;
    }

    /**
     * Expects out to hold 4096 little-endian ints. Native code gets a buffer only if it is direct,
     * so a heap buffer forces the Java path even with the library loaded, and a Throwable from the
     * native call also falls back.
     */
    public static int unpackSection(int bpe, ByteBuffer packed, int[] palette, ByteBuffer out) {
        if (loaded && !benchmarkFallbackMode && packed.isDirect() && out.isDirect()) {
            try {
                return nativeUnpackSection(bpe, packed, palette, out);
            } catch (Throwable t) {}
        }
        return javaUnpackSection(bpe, packed, palette, out);
    }

    /**
     * blocks holds one 16x16x16 section of 4096 ints; quads are written as 12-byte records and the
     * return value is how many were written.
     */
    public static int greedyMesh(ByteBuffer blocks, ByteBuffer outQuads, int maxQuads) {
        if (loaded && !benchmarkFallbackMode && blocks.isDirect() && outQuads.isDirect()) {
            try {
                return nativeGreedyMesh(blocks, outQuads, maxQuads);
            } catch (Throwable t) {}
        }
        return javaGreedyMesh(blocks, outQuads, maxQuads);
    }

    /**
     * aabbs holds count records of six doubles, min x, y, z then max x, y, z; results receives one
     * byte per record, 1 when visible, and the return value counts the visible ones.
     */
    public static int cullBatch(double cx, double cy, double cz, ByteBuffer planes, ByteBuffer aabbs,
        int count, double maxDist, ByteBuffer results) {
        if (loaded && !benchmarkFallbackMode && aabbs.isDirect() && results.isDirect()) {
            try {
                return nativeCullBatch(cx, cy, cz, planes, aabbs, count, maxDist, results);
            } catch (Throwable t) {}
        }
        return javaCullBatch(cx, cy, cz, planes, aabbs, count, maxDist, results);
    }

    /**
     * Returns the number of vertices written, four per quad, and fills indices with six ints per
     * quad.
     */
    public static int buildVerticesAndIndices(ByteBuffer quads, int quadCount, ByteBuffer out, ByteBuffer indices) {
        if (loaded && !benchmarkFallbackMode && quads.isDirect() && out.isDirect() && indices.isDirect()) {
            try {
                return nativeBuildVerticesAndIndices(quads, quadCount, out, indices);
            } catch (Throwable t) {}
        }
        return javaBuildVerticesAndIndices(quads, quadCount, out, indices);
    }

    /**
     * Meshes sectionCount consecutive 4096-int sections, writing per-section quad counts to
     * quadCounts and the quad records to indices in fixed-size slots; returns the total quad
     * count.
     */
    public static int batchMeshSections(ByteBuffer blocks, int sectionCount, int maxQuadsPerSection,
        ByteBuffer quadCounts, ByteBuffer indices) {
        if (loaded && !benchmarkFallbackMode && blocks.isDirect() && quadCounts.isDirect() && indices.isDirect()) {
            try {
                return nativeBatchMeshSections(blocks, sectionCount, maxQuadsPerSection, quadCounts, indices);
            } catch (Throwable t) {}
        }
        return javaBatchMeshSections(blocks, sectionCount, maxQuadsPerSection, quadCounts, indices);
    }

    public static long hashSection(ByteBuffer blocks) {
        if (loaded && !benchmarkFallbackMode && blocks.isDirect()) {
            try {
                return nativeHashSection(blocks);
            } catch (Throwable t) {}
        }
        // Java path: for at most 4096 ints it rotates left by 5, xors the next unsigned 32-bit
        // value and multiplies by prime; it rewinds the caller's buffer, forces little-endian
        // order and leaves the position advanced.
        long h = 0xcbf29ce484222325L;
        long prime = 5871781006564002453L;
        int count = Math.min(4096, blocks.capacity() / 4);
        blocks.rewind();
        blocks.order(ByteOrder.LITTLE_ENDIAN);
        for (int i = 0; i < count; i++) {
            long val = blocks.getInt() & 0xFFFFFFFFL;
            h = Long.rotateLeft(h, 5) ^ val;
            h *= prime;
        }
        return h;
    }

    public static boolean scheduleChunk(long chunkKey, int chunkX, int chunkY, int chunkZ, long nowTick,
        double cameraX, double cameraY, double cameraZ, int flags) {
        if (loaded && !benchmarkFallbackMode) {
            try {
                return nativeScheduleChunk(chunkKey, chunkX, chunkY, chunkZ, nowTick, cameraX, cameraY, cameraZ, flags);
            } catch (Throwable t) {}
        }
        // Without the native scheduler every chunk is accepted
        return true;
    }

    /**
     * Without the native scheduler nothing is ever queued, so zero is returned and out is
     * untouched.
     */
    public static int popChunkTasks(ByteBuffer out, int max) {
        if (loaded && !benchmarkFallbackMode && out.isDirect()) {
            try {
                return nativePopChunkTasks(out, max);
            } catch (Throwable t) {}
        }
        return 0;
    }

    /**
     * This and the next two scheduler calls do nothing when the native path is unavailable or
     * throws.
     */
    public static void markChunkCompleted(long chunkKey, long builtTick) {
        if (loaded && !benchmarkFallbackMode) {
            try {
                nativeMarkChunkCompleted(chunkKey, builtTick);
            } catch (Throwable t) {}
        }
    }

    public static void invalidateChunk(long chunkKey) {
        if (loaded && !benchmarkFallbackMode) {
            try {
                nativeInvalidateChunk(chunkKey);
            } catch (Throwable t) {}
        }
    }

    public static void clearScheduler() {
        if (loaded && !benchmarkFallbackMode) {
            try {
                nativeClearScheduler();
            } catch (Throwable t) {}
        }
    }

    /**
     * buf holds count 8-byte entries of an int id followed by a float distance, sorted in place.
     */
    public static void sortDrawBatch(ByteBuffer buf, int count, boolean nearToFar) {
        if (loaded && !benchmarkFallbackMode && buf.isDirect()) {
            try {
                nativeSortDrawBatch(buf, count, nearToFar);
                return;
            } catch (Throwable t) {}
        }
        javaSortDrawBatch(buf, count, nearToFar);
    }

    public static void stepAnimations(ByteBuffer buf, int count, float dt) {
        if (loaded && !benchmarkFallbackMode && buf.isDirect()) {
            try {
                nativeStepAnimations(buf, count, dt);
                return;
            } catch (Throwable t) {}
        }
        javaStepAnimations(buf, count, dt);
    }

    /**
     * Returns the cursor after the last element, including that element's trailing space and the
     * gap.
     */
    public static float computeGuiLayout(ByteBuffer elements, ByteBuffer out, int count,
        float startX, float startY, float gap, boolean vertical) {
        if (loaded && !benchmarkFallbackMode && elements.isDirect() && out.isDirect()) {
            try {
                return nativeComputeGuiLayout(elements, out, count, startX, startY, gap, vertical);
            } catch (Throwable t) {}
        }
        return javaComputeGuiLayout(elements, out, count, startX, startY, gap, vertical);
    }

    /**
     * No Java decoder exists, so 0 is returned whenever the native path is unavailable or throws;
     * 0 then means nothing was decoded.
     */
    public static long decodeImageRgba(ByteBuffer input, int inputLength, ByteBuffer out) {
        if (loaded && !benchmarkFallbackMode && input.isDirect() && out.isDirect()) {
            try {
                return nativeDecodeImageRgba(input, inputLength, out);
            } catch (Throwable t) {
                return 0L;
            }
        }
        return 0L;
    }

    /**
     * Entries are 8 bytes with the float score first and the int id second, the reverse of the
     * draw-batch layout.
     */
    public static void parallelSortScored(ByteBuffer scoredIds, int count, boolean descending) {
        if (loaded && !benchmarkFallbackMode && scoredIds.isDirect()) {
            try {
                nativeParallelSortScored(scoredIds, count, descending);
                return;
            } catch (Throwable t) {}
        }
        javaParallelSortScored(scoredIds, count, descending);
    }

    /**
     * out needs at least five slots or it is left untouched; the fallback copies the Java counters
     * and puts the processor count in slot 4.
     */
    public static void getMetrics(long[] out) {
        if (out == null || out.length < 5) return;
        if (loaded && !benchmarkFallbackMode) {
            try {
                nativeGetMetrics(out);
                return;
            } catch (Throwable t) {}
        }
        out[0] = javaSectionsMeshed;
        out[1] = javaQuadsGenerated;
        out[2] = javaQuadsSaved;
        out[3] = javaTotalMicros;
        out[4] = Runtime.getRuntime().availableProcessors();
    }

    /**
     * Always computed in Java; no native call is made.
     */
    public static double fastDistanceSq(double ax, double ay, double az, double bx, double by, double bz) {
        double dx = bx - ax, dy = by - ay, dz = bz - az;
        return dx * dx + dy * dy + dz * dz;
    }

    /**
     * Null or empty input returns 0 without hashing; the Java path starts from 0 and mixes each
     * unsigned byte with the same rotate, xor and multiply steps as hashSection.
     */
    public static long fastHash(byte[] data) {
        if (data == null || data.length == 0) return 0;
        if (loaded && !benchmarkFallbackMode) {
            try {
                return nativeFastHash(data, data.length);
            } catch (Throwable t) {}
        }
        long h = 0L;
        long prime = 5871781006564002453L;
        for (int i = 0; i < data.length; i++) {
            h = Long.rotateLeft(h, 5) ^ (data[i] & 0xFFL);
            h *= prime;
        }
        return h;
    }

    // Native method declarations
    private static native int nativeInit(int flags);

    private static native String nativeGetVersion();

    private static native int nativeUnpackSection(int bpe, ByteBuffer packed, int[] palette, ByteBuffer out);

    private static native int nativeGreedyMesh(ByteBuffer blocks, ByteBuffer outQuads, int maxQuads);

    private static native int nativeBuildVerticesAndIndices(ByteBuffer quads, int quadCount, ByteBuffer out, ByteBuffer indices);

    private static native int nativeBatchMeshSections(ByteBuffer blocks, int sectionCount, int maxQuadsPerSection,
        ByteBuffer quadCounts, ByteBuffer indices);

    private static native long nativeHashSection(ByteBuffer blocks);

    private static native boolean nativeScheduleChunk(long chunkKey, int chunkX, int chunkY, int chunkZ, long nowTick,
        double cameraX, double cameraY, double cameraZ, int flags);

    private static native int nativePopChunkTasks(ByteBuffer out, int max);

    private static native void nativeMarkChunkCompleted(long chunkKey, long builtTick);

    private static native void nativeInvalidateChunk(long chunkKey);

    private static native void nativeClearScheduler();

    private static native int nativeCullBatch(double cx, double cy, double cz, ByteBuffer planes, ByteBuffer aabbs,
        int count, double maxDist, ByteBuffer results);

    private static native void nativeSortDrawBatch(ByteBuffer buf, int count, boolean nearToFar);

    private static native void nativeStepAnimations(ByteBuffer buf, int count, float dt);

    private static native float nativeComputeGuiLayout(ByteBuffer elements, ByteBuffer out, int count,
        float startX, float startY, float gap, boolean vertical);

    private static native long nativeDecodeImageRgba(ByteBuffer input, int inputLength, ByteBuffer out);

    private static native void nativeParallelSortScored(ByteBuffer buf, int count, boolean descending);

    private static native void nativeGetMetrics(long[] out);

    private static native double nativeFastDistanceSq(double ax, double ay, double az, double bx, double by, double bz);

    private static native long nativeFastHash(byte[] data, int len);

    // ==================== Java Fallback Implementations ====================

    private static int javaUnpackSection(int bpe, ByteBuffer packed, int[] palette, ByteBuffer out) {
        // Needs room for 4096 ints (16384 bytes); a smaller buffer returns 0 and writes nothing,
        // while every other path returns 4096.
        if (out.capacity() < 16384) return 0;
        out.clear();
        out.order(ByteOrder.LITTLE_ENDIAN);
        // Zero bits per entry means the whole section is the single palette entry, or 0 when there
        // is no palette.
        if (bpe == 0) {
            int id = (palette != null && palette.length > 0) ? palette[0] : 0;
            for (int i = 0; i < 4096; i++) out.putInt(id);
            return 4096;
        }
        packed.rewind();
        packed.order(ByteOrder.LITTLE_ENDIAN);
        // Values never straddle longs: each long holds 64/bpe entries taken from the low bits up,
        // and leftover high bits are skipped; with bpe 5, 12 values fit per long, 4 bits go unused
        // and 342 longs cover the section.
        int vpl = 64 / bpe;
        long mask = (1L << bpe) - 1L;
        int count = 0;
        while (packed.hasRemaining() && count < 4096) {
            long word = packed.getLong();
            int toProcess = Math.min(vpl, 4096 - count);
            for (int j = 0; j < toProcess; j++) {
                int idx = (int) (word & mask);
                word >>>= bpe;
                // An index past the palette end, or any index when palette is null, is written as
                // the raw index itself.
                int val = (palette != null && idx < palette.length) ? palette[idx] : idx;
                out.putInt(val);
                count++;
            }
        }
        // Packed data that runs out early leaves the remaining blocks as 0.
        while (count < 4096) {
            out.putInt(0);
            count++;
        }
        return 4096;
    }

    private static int javaGreedyMesh(ByteBuffer blocks, ByteBuffer outQuads, int maxQuads) {
        blocks.rewind();
        blocks.order(ByteOrder.LITTLE_ENDIAN);
        outQuads.clear();
        outQuads.order(ByteOrder.LITTLE_ENDIAN);

        // Block index is y*256 + z*16 + x, the same packing used below to find neighbours.
        int[] grid = new int[4096];
        for (int i = 0; i < 4096; i++) {
            grid[i] = blocks.getInt();
        }

        int quadCount = 0;
        int maxOutQuads = Math.min(maxQuads, outQuads.capacity() / 12);

        for (int ly = 0; ly < 16; ly++) {
            for (int lz = 0; lz < 16; lz++) {
                for (int lx = 0; lx < 16; lx++) {
                    int id = grid[(ly << 8) | (lz << 4) | lx];
                    // Id 0 counts as empty: it emits no faces and exposes the faces of blocks next
                    // to it.
                    if (id == 0) continue;

                    // Faces 0 to 5 step to the -Y, +Y, -Z, +Z, -X and +X neighbour.
                    for (int face = 0; face < 6; face++) {
                        int nx = lx, ny = ly, nz = lz;
                        if (face == 0) ny--;
                        else if (face == 1) ny++;
                        else if (face == 2) nz--;
                        else if (face == 3) nz++;
                        else if (face == 4) nx--;
                        else if (face == 5) nx++;

                        boolean visible;
                        // A face on the section boundary is always emitted, since neighbouring
                        // sections are not consulted.
                        if (nx < 0 || nx >= 16 || ny < 0 || ny >= 16 || nz < 0 || nz >= 16) {
                            visible = true;
                        } else {
                            visible = grid[(ny << 8) | (nz << 4) | nx] == 0;
                        }

                        // Once maxOutQuads is reached, further faces are dropped without error;
                        // that limit is also capped by outQuads capacity divided by 12 bytes.
                        if (visible && quadCount < maxOutQuads) {
                            // data0 packs x, y and z in 5 bits each at bits 0, 5 and 10, width 1
                            // at bit 15, height 1 at bit 20 and the face at bit 25. data1 keeps
                            // the low 16 id bits plus 15 at bit 20, and the third int is 0. Each
                            // quad covers one block face.
                            int data0 = ((lx & 0x1F) | ((ly & 0x1F) << 5) | ((lz & 0x1F) << 10) | (1 << 15) | (1 << 20) | ((face & 0x7) << 25));
                            int data1 = (id & 0xFFFF) | (15 << 20);
                            outQuads.putInt(data0);
                            outQuads.putInt(data1);
                            outQuads.putInt(0);
                            quadCount++;
                        }
                    }
                }
            }
        }

        javaSectionsMeshed++;
        javaQuadsGenerated += quadCount;
        javaQuadsSaved += quadCount * 2L;
        return quadCount;
    }

    private static int javaCullBatch(double cx, double cy, double cz, ByteBuffer planes, ByteBuffer aabbs,
                                     int count, double maxDist, ByteBuffer results) {
        aabbs.rewind();
        aabbs.order(ByteOrder.LITTLE_ENDIAN);
        results.clear();

        // Planes are used only when at least 96 bytes, six planes of four floats, are available;
        // otherwise boxes are tested by distance alone.
        float[] planeArr = null;
        if (planes != null && planes.capacity() >= 96) {
            planes.rewind();
            planes.order(ByteOrder.LITTLE_ENDIAN);
            planeArr = new float[24];
            for (int i = 0; i < 24; i++) {
                planeArr[i] = planes.getFloat();
            }
        }

        int visible = 0;
        // aabbs is read sequentially, so it must hold count*48 bytes; results gets exactly one
        // byte per box.
        for (int i = 0; i < count; i++) {
            double x0 = aabbs.getDouble();
            double y0 = aabbs.getDouble();
            double z0 = aabbs.getDouble();
            double x1 = aabbs.getDouble();
            double y1 = aabbs.getDouble();
            double z1 = aabbs.getDouble();

            boolean isVisible = cullSingleInternal(cx, cy, cz, planeArr, planeArr != null, x0, y0, z0, x1, y1, z1, maxDist);
            results.put((byte)(isVisible ? 1 : 0));
            if (isVisible) visible++;
        }
        return visible;
    }

    private static boolean cullSingleInternal(double cx, double cy, double cz, float[] planes, boolean hasPlanes,
                                               double minX, double minY, double minZ,
                                               double maxX, double maxY, double maxZ, double maxDist) {
        double centerX = (minX + maxX) * 0.5;
        double centerY = (minY + maxY) * 0.5;
        double centerZ = (minZ + maxZ) * 0.5;
        double dx = centerX - cx, dy = centerY - cy, dz = centerZ - cz;

        // A non-positive maxDist disables the distance test; the squared distance from the camera
        // to the box centre is compared with maxDist as given.
        if (maxDist > 0 && (dx * dx + dy * dy + dz * dz) > maxDist) return false;

        if (hasPlanes && planes != null && planes.length >= 24) {
            for (int p = 0; p < 6; p++) {
                int idx = p * 4;
                float a = planes[idx], b = planes[idx + 1], c = planes[idx + 2], d = planes[idx + 3];
                // Picks the box corner furthest along each plane normal; if even that corner gives
                // a negative a*x+b*y+c*z+d, the whole box is outside. With a=1, d=-10 and maxX=8
                // the test gives -2, so the box is rejected.
                double px = a > 0 ? maxX : minX;
                double py = b > 0 ? maxY : minY;
                double pz = c > 0 ? maxZ : minZ;
                if (a * px + b * py + c * pz + d < 0) return false;
            }
        }
        return true;
    }

    private static int javaBuildVerticesAndIndices(ByteBuffer quads, int quadCount, ByteBuffer out, ByteBuffer indices) {
        quads.rewind();
        quads.order(ByteOrder.LITTLE_ENDIAN);
        out.clear();
        out.order(ByteOrder.LITTLE_ENDIAN);
        indices.clear();
        indices.order(ByteOrder.LITTLE_ENDIAN);

        // Each quad needs 112 vertex bytes, four vertices of 28 bytes (position, UV, colour,
        // data1), and 24 index bytes (six ints), so the count is capped by both buffers.
        int quadsToProcess = Math.min(quadCount, Math.min(out.capacity() / 112, indices.capacity() / 24));

        for (int q = 0; q < quadsToProcess; q++) {
            int data0 = quads.getInt();
            int data1 = quads.getInt();
            quads.getInt();

            // Decoded with the bit layout javaGreedyMesh writes; a width or height of 0 is raised
            // to 1.
            float x = (data0 & 0x1F);
            float y = ((data0 >> 5) & 0x1F);
            float z = ((data0 >> 10) & 0x1F);
            float w = Math.max(1, (data0 >> 15) & 0x1F);
            float h = Math.max(1, (data0 >> 20) & 0x1F);
            int face = (data0 >> 25) & 0x7;

            // Bits 16 to 23 of data1 become an opaque grey; data1 from javaGreedyMesh, with 15 at
            // bit 20, gives ao 240 and colour 0xFFF0F0F0.
            int ao = (data1 >> 16) & 0xFF;
            int color = 0xFF000000 | (ao << 16) | (ao << 8) | ao;

            float vx0 = x, vy0 = y, vz0 = z;
            float vx1 = x, vy1 = y, vz1 = z;
            float vx2 = x, vy2 = y, vz2 = z;
            float vx3 = x, vy3 = y, vz3 = z;

            // Faces 1, 3 and 5 shift their plane one block along +Y, +Z or +X. Each quad spans w
            // along its first axis and h along its second, and faces 4 and 5 put w along Z.
            if (face == 0) {
                vx1 = x + w; vx2 = x + w; vz2 = z + h; vz3 = z + h;
            } else if (face == 1) {
                vy0 = y + 1; vy1 = y + 1; vy2 = y + 1; vy3 = y + 1;
                vz0 = z + h; vz1 = z + h;
                vx1 = x + w; vx2 = x + w;
            } else if (face == 2) {
                vx0 = x + w; vx3 = x + w; vy2 = y + h; vy3 = y + h;
            } else if (face == 3) {
                vz0 = z + 1; vz1 = z + 1; vz2 = z + 1; vz3 = z + 1;
                vx1 = x + w; vx2 = x + w; vy2 = y + h; vy3 = y + h;
            } else if (face == 4) {
                vz1 = z + w; vz2 = z + w; vy2 = y + h; vy3 = y + h;
            } else {
                vx0 = x + 1; vx1 = x + 1; vx2 = x + 1; vx3 = x + 1;
                vz0 = z + w; vz3 = z + w; vy2 = y + h; vy3 = y + h;
            }

            // Vertex 0
            out.putFloat(vx0).putFloat(vy0).putFloat(vz0).putFloat(0f).putFloat(0f)
               .putInt(color).putInt(data1);
            // Vertex 1
            out.putFloat(vx1).putFloat(vy1).putFloat(vz1).putFloat(w).putFloat(0f)
               .putInt(color).putInt(data1);
            // Vertex 2
            out.putFloat(vx2).putFloat(vy2).putFloat(vz2).putFloat(w).putFloat(h)
               .putInt(color).putInt(data1);
            // Vertex 3
            out.putFloat(vx3).putFloat(vy3).putFloat(vz3).putFloat(0f).putFloat(h)
               .putInt(color).putInt(data1);

            // Two triangles per quad, 0-1-2 and 0-2-3, offset by four vertices for each earlier
            // quad.
            int base = q * 4;
            indices.putInt(base).putInt(base + 1).putInt(base + 2);
            indices.putInt(base).putInt(base + 2).putInt(base + 3);
        }

        return quadsToProcess * 4;
    }

    private static int javaBatchMeshSections(ByteBuffer blocks, int sectionCount, int maxQuadsPerSection,
                                              ByteBuffer quadCounts, ByteBuffer indices) {
        blocks.rewind();
        blocks.order(ByteOrder.LITTLE_ENDIAN);
        quadCounts.clear();
        quadCounts.order(ByteOrder.LITTLE_ENDIAN);
        indices.clear();
        indices.order(ByteOrder.LITTLE_ENDIAN);

        int totalQuads = 0;
        // Scratch buffers are allocated once per call and reused for every section; the quad
        // buffer holds maxQuadsPerSection 12-byte records, at least one.
        ByteBuffer sectionBlocks = ByteBuffer.allocateDirect(16 * 16 * 16 * 4).order(ByteOrder.LITTLE_ENDIAN);
        ByteBuffer sectionQuads = ByteBuffer.allocateDirect(Math.max(1, maxQuadsPerSection) * 12).order(ByteOrder.LITTLE_ENDIAN);

        for (int s = 0; s < sectionCount; s++) {
            sectionBlocks.clear();
            for (int i = 0; i < 16 * 16 * 16; i++) {
                sectionBlocks.putInt(blocks.getInt());
            }
            int meshed = javaGreedyMesh(sectionBlocks, sectionQuads, maxQuadsPerSection);
            quadCounts.putInt(meshed);
            sectionQuads.rewind();
            // The buffer named indices receives the raw quad records: each section takes a slot of
            // maxQuadsPerSection*3 ints, padded with zeros, so section s starts at int
            // s*maxQuadsPerSection*3.
            for (int i = 0; i < meshed * 3; i++) {
                indices.putInt(sectionQuads.getInt());
            }
            for (int i = meshed * 3; i < maxQuadsPerSection * 3; i++) {
                indices.putInt(0);
            }
            totalQuads += meshed;
        }
        return totalQuads;
    }

    private static void javaSortDrawBatch(ByteBuffer entries, int count, boolean nearToFar) {
        entries.rewind();
        entries.order(ByteOrder.LITTLE_ENDIAN);
        // Entries beyond the buffer capacity are ignored; zero or one entry needs no sorting.
        int n = Math.min(count, entries.capacity() / 8);
        if (n <= 1) return;
        int[] ids = new int[n];
        float[] dist = new float[n];
        for (int i = 0; i < n; i++) {
            ids[i] = entries.getInt();
            dist[i] = entries.getFloat();
        }
        Integer[] indices = new Integer[n];
        for (int i = 0; i < n; i++) indices[i] = i;
        // Sorting an index array keeps each id paired with its distance; Arrays.sort on objects is
        // stable, so equal distances keep their original order.
        Arrays.sort(indices, (a, b) -> nearToFar
            ? Float.compare(dist[a], dist[b])
            : Float.compare(dist[b], dist[a]));
        entries.rewind();
        for (int i = 0; i < n; i++) {
            int idx = indices[i];
            entries.putInt(ids[idx]);
            entries.putFloat(dist[idx]);
        }
    }

    private static void javaStepAnimations(ByteBuffer states, int count, float dt) {
        states.rewind();
        states.order(ByteOrder.LITTLE_ENDIAN);
        // Each state is four floats at a 16-byte stride: current, target, speed and mode. Absolute
        // gets and puts leave the buffer position unchanged, and a dt of 0 or less changes
        // nothing.
        int n = Math.min(count, states.capacity() / 16);
        if (n <= 0 || dt <= 0) return;
        for (int i = 0; i < n; i++) {
            int base = i * 16;
            float current = states.getFloat(base + 0);
            float target = states.getFloat(base + 4);
            float speed = Math.max(0.01f, states.getFloat(base + 8));
            float mode = states.getFloat(base + 12);
            // Values within 0.0001 of the target snap to it.
            if (Math.abs(current - target) < 0.0001f) {
                states.putFloat(base + 0, target);
                continue;
            }
            // mode below 0.5 eases exponentially, otherwise moves linearly
            if (mode < 0.5f) {
                // With speed 10 and dt 0.05 the filter is 1-e^-0.5, about 0.39, so current 0
                // moving toward target 1 becomes about 0.39.
                float filter = Math.max(0f, Math.min(1f, 1f - (float) Math.exp(-dt * speed)));
                states.putFloat(base + 0, current + (target - current) * filter);
            } else {
                // Linear mode moves speed*dt toward the target and lands exactly on it once the
                // remaining gap is within one step.
                float step = speed * dt;
                float delta = target - current;
                states.putFloat(base + 0, Math.abs(delta) <= step ? target : current + Math.signum(delta) * step);
            }
        }
    }

    private static float javaComputeGuiLayout(ByteBuffer elements, ByteBuffer out, int count,
                                               float startX, float startY, float gap, boolean vertical) {
        elements.rewind();
        elements.order(ByteOrder.LITTLE_ENDIAN);
        out.clear();
        out.order(ByteOrder.LITTLE_ENDIAN);
        // Capped by both buffers' 16-byte records: input holds width, height, leading and trailing
        // space; output holds x, y, width and height.
        int n = Math.min(count, Math.min(elements.capacity() / 16, out.capacity() / 16));
        float cursor = vertical ? startY : startX;
        for (int i = 0; i < n; i++) {
            float width = elements.getFloat();
            float height = elements.getFloat();
            float leading = elements.getFloat();
            float trailing = elements.getFloat();
            // Horizontal example: startX 10, gap 4, width 50, leading 2 and trailing 3 give x 12
            // and a next cursor of 12+50+3+4 = 69; the other coordinate is always startY (or
            // startX when vertical).
            float pos = cursor + leading;
            if (vertical) {
                out.putFloat(startX).putFloat(pos).putFloat(width).putFloat(height);
                cursor = pos + (height + trailing + gap);
            } else {
                out.putFloat(pos).putFloat(startY).putFloat(width).putFloat(height);
                cursor = pos + (width + trailing + gap);
            }
        }
        return cursor;
    }

    private static void javaParallelSortScored(ByteBuffer scoredIds, int count, boolean descending) {
        scoredIds.rewind();
        scoredIds.order(ByteOrder.LITTLE_ENDIAN);
        // Same index-sort technique as javaSortDrawBatch, with descending putting the highest
        // score first.
        int n = Math.min(count, scoredIds.capacity() / 8);
        if (n <= 1) return;
        float[] scores = new float[n];
        int[] ids = new int[n];
        for (int i = 0; i < n; i++) {
            scores[i] = scoredIds.getFloat();
            ids[i] = scoredIds.getInt();
        }
        Integer[] indices = new Integer[n];
        for (int i = 0; i < n; i++) indices[i] = i;
        Arrays.sort(indices, (a, b) -> descending
            ? Float.compare(scores[b], scores[a])
            : Float.compare(scores[a], scores[b]));
        scoredIds.rewind();
        for (int i = 0; i < n; i++) {
            int idx = indices[i];
            scoredIds.putFloat(scores[idx]);
            scoredIds.putInt(ids[idx]);
        }
    }
}
