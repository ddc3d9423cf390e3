/*
 * Moves 16×16×16 block sections between Java arrays and per-thread direct buffers so that
 * WishNativeEngine routines can mesh, hash, schedule and unpack them. meshSection copies a section
 * in and returns greedy-mesh quads. meshSectionFull hashes the section first and skips work if the
 * hash matches the caller's previous one; otherwise it meshes and expands the quads into vertices
 * and indices. The scheduler methods pass through, and popChunkTasks copies keys out of a
 * thread-local buffer. Returned buffers belong to the calling thread and are overwritten by its
 * next call.
 */
package wish.client.optimization;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;

public final class WishChunkOptimizer {

    /**
     * 4096 cells per section, each stored as a 4-byte int in the blocks buffer.
     */
    private static final int SECTION_VOLUME = 16 * 16 * 16;

    /**
     * Each buffer is allocated lazily once per thread and reused by every later call on that
     * thread.
     */
    private static final ThreadLocal<ByteBuffer> TL_BLOCKS_BUFFER =
            ThreadLocal.withInitial(() -> { ByteBuffer b = ByteBuffer.allocateDirect(SECTION_VOLUME * 4); b.order(ByteOrder.LITTLE_ENDIAN); return b; });
    /**
     * Int view over the same memory as TL_BLOCKS_BUFFER, so puts through it fill the bytes passed
     * to native code. It takes the little-endian order set just before.
     */
    private static final ThreadLocal<IntBuffer> TL_BLOCKS_INT_VIEW =
            ThreadLocal.withInitial(() -> TL_BLOCKS_BUFFER.get().asIntBuffer());

    /**
     * Space for 4096 quads of 12 bytes each, matching the limit set after meshing.
     */
    private static final ThreadLocal<ByteBuffer> TL_QUADS_BUFFER =
            ThreadLocal.withInitial(() -> { ByteBuffer b = ByteBuffer.allocateDirect(4096 * 12); b.order(ByteOrder.LITTLE_ENDIAN); return b; });

    /**
     * 4096 quads × 4 vertices × 28 bytes. Indices take 6 four-byte entries per quad.
     */
    private static final ThreadLocal<ByteBuffer> TL_VERTICES_BUFFER =
            ThreadLocal.withInitial(() -> { ByteBuffer b = ByteBuffer.allocateDirect(4096 * 4 * 28); b.order(ByteOrder.LITTLE_ENDIAN); return b; });
    private static final ThreadLocal<ByteBuffer> TL_INDICES_BUFFER =
            ThreadLocal.withInitial(() -> { ByteBuffer b = ByteBuffer.allocateDirect(4096 * 6 * 4); b.order(ByteOrder.LITTLE_ENDIAN); return b; });
    /**
     * Space for 256 keys of 8 bytes, which caps how many tasks one popChunkTasks call can return.
     */
    private static final ThreadLocal<ByteBuffer> TL_KEYS_BUFFER =
            ThreadLocal.withInitial(() -> { ByteBuffer b = ByteBuffer.allocateDirect(256 * 8); b.order(ByteOrder.LITTLE_ENDIAN); return b; });

    public static class SectionMeshResult {
        public final int quadCount;
        public final ByteBuffer quadsBuffer;
        public final long elapsedMicros;

        public SectionMeshResult(int quadCount, ByteBuffer quadsBuffer, long elapsedMicros) {
            this.quadCount = quadCount;
            this.quadsBuffer = quadsBuffer;
            this.elapsedMicros = elapsedMicros;
        }
    }

    /**
     * Input shorter than 4096 gives zero quads and a null buffer, and elements past 4096 are
     * ignored. The view and the byte buffer keep separate positions and limits, so both are reset.
     * The output limit is quadCount × 12, e.g. 10 quads expose 120 bytes.
     */
    public static SectionMeshResult meshSection(int[] blockState16x16x16) {
        if (blockState16x16x16 == null || blockState16x16x16.length < SECTION_VOLUME) {
            return new SectionMeshResult(0, null, 0L);
        }
        ByteBuffer blocks = TL_BLOCKS_BUFFER.get();
        IntBuffer blocksInt = TL_BLOCKS_INT_VIEW.get();
        blocksInt.clear();
        blocksInt.put(blockState16x16x16, 0, SECTION_VOLUME);
        blocks.position(0);
        blocks.limit(SECTION_VOLUME * 4);
        ByteBuffer quads = TL_QUADS_BUFFER.get();
        quads.clear();
        // Timing covers only the native mesh call and not the copy in.
        long t = System.nanoTime();
        int quadCount = WishNativeEngine.greedyMesh(blocks, quads, SECTION_VOLUME);
        long elapsed = (System.nanoTime() - t) / 1000L;
        quads.position(0);
        quads.limit(quadCount * 12);
        return new SectionMeshResult(quadCount, quads, elapsed);
    }

    public static class FullMeshResult {
        public final int quadCount;
        public final int vertexCount;
        public final int indexCount;
        public final long sectionHash;
        public final boolean skippedUnchanged;
        public final ByteBuffer verticesBuffer;
        public final ByteBuffer indicesBuffer;
        public final long elapsedMicros;
        
        public FullMeshResult(int quadCount, int vertexCount, int indexCount, long sectionHash,
                              boolean skippedUnchanged, ByteBuffer verticesBuffer, ByteBuffer indicesBuffer,
                              long elapsedMicros) {
            this.quadCount = quadCount;
            this.vertexCount = vertexCount;
            this.indexCount = indexCount;
            this.sectionHash = sectionHash;
            this.skippedUnchanged = skippedUnchanged;
            this.verticesBuffer = verticesBuffer;
            this.indicesBuffer = indicesBuffer;
            this.elapsedMicros = elapsedMicros;
        }
    }

    /**
     * Bad input, or a native hash equal to previousSectionHash, returns skippedUnchanged=true with
     * no buffers. A previousSectionHash of 0 never matches, so it always forces a full mesh.
     * Elapsed time covers hashing, meshing and vertex building.
     */
    public static FullMeshResult meshSectionFull(int[] blockState16x16x16, long previousSectionHash) {
        if (blockState16x16x16 == null || blockState16x16x16.length < SECTION_VOLUME) {
            return new FullMeshResult(0, 0, 0, 0L, true, null, null, 0L);
        }
        ByteBuffer blocks = TL_BLOCKS_BUFFER.get();
        IntBuffer blocksInt = TL_BLOCKS_INT_VIEW.get();
        blocksInt.clear();
        blocksInt.put(blockState16x16x16, 0, SECTION_VOLUME);
        blocks.position(0);
        blocks.limit(SECTION_VOLUME * 4);

        long t = System.nanoTime();
        long h = WishNativeEngine.hashSection(blocks);
        if (previousSectionHash != 0L && h == previousSectionHash) {
            long elapsed = (System.nanoTime() - t) / 1000L;
            return new FullMeshResult(0, 0, 0, h, true, null, null, elapsed);
        }

        ByteBuffer quads = TL_QUADS_BUFFER.get();
        quads.clear();
        int quadCount = WishNativeEngine.greedyMesh(blocks, quads, SECTION_VOLUME);

        ByteBuffer vertices = TL_VERTICES_BUFFER.get();
        ByteBuffer indices = TL_INDICES_BUFFER.get();
        int vertexCount = 0;
        int indexCount = 0;
        // With no quads the vertex builder is skipped and both counts stay 0.
        if (quadCount > 0) {
            vertexCount = WishNativeEngine.buildVerticesAndIndices(quads, quadCount, vertices, indices);
            // Each quad counts as 4 vertices and 6 indices, e.g. 40 vertices give 60 indices,
            // exposing 1120 vertex bytes and 240 index bytes.
            indexCount = (vertexCount / 4) * 6;
            vertices.position(0);
            vertices.limit(vertexCount * 28);
            indices.position(0);
            indices.limit(indexCount * 4);
        }
        long elapsed = (System.nanoTime() - t) / 1000L;
        return new FullMeshResult(quadCount, vertexCount, indexCount, h, false,
                vertices, indices, elapsed);
    }

    public static boolean scheduleChunk(long key, int chunkX, int chunkY, int chunkZ,
                                        long sectionHash, double playerX, double playerY,
                                        double playerZ, int priority) {
        return WishNativeEngine.scheduleChunk(key, chunkX, chunkY, chunkZ, sectionHash,
                playerX, playerY, playerZ, priority);
    }

    /**
     * Requests the smallest of maxKeys, outKeys.length and 256, e.g. maxKeys 500 with a 300-slot
     * array requests 256. After rewind, keys are read back little-endian.
     */
    public static int popChunkTasks(long[] outKeys, int maxKeys) {
        if (outKeys == null || maxKeys <= 0) return 0;
        ByteBuffer keysBuf = TL_KEYS_BUFFER.get();
        keysBuf.clear();
        int requested = Math.min(maxKeys, Math.min(outKeys.length, keysBuf.capacity() / 8));
        int popped = WishNativeEngine.popChunkTasks(keysBuf, requested);
        keysBuf.rewind();
        for (int i = 0; i < popped; i++) outKeys[i] = keysBuf.getLong();
        return popped;
    }

    public static void markChunkCompleted(long key, long sectionHash) {
        WishNativeEngine.markChunkCompleted(key, sectionHash);
    }

    public static void invalidateChunk(long key) {
        WishNativeEngine.invalidateChunk(key);
    }

    public static void clearScheduler() {
        WishNativeEngine.clearScheduler();
    }

    /**
     * Returns 0 without native work if packedLongs or out4096 is null or out4096 is shorter than
     * 4096; palette is not checked here. Otherwise it copies the longs into a new direct buffer on
     * every call. Native code then decodes them with palette into the shared blocks buffer, and
     * count ints are copied to out4096.
     */
    public static int unpackSection(int originY, long[] packedLongs, int[] palette, int[] out4096) {
        if (packedLongs == null || out4096 == null || out4096.length < SECTION_VOLUME) return 0;
        ByteBuffer packedBuf = ByteBuffer.allocateDirect(packedLongs.length * 8);
        packedBuf.order(ByteOrder.LITTLE_ENDIAN);
        for (long v : packedLongs) packedBuf.putLong(v);

        ByteBuffer tmp = TL_BLOCKS_BUFFER.get();
        tmp.clear();
        int count = WishNativeEngine.unpackSection(originY, packedBuf, palette, tmp);
        tmp.rewind();
        for (int i = 0; i < count; i++) {
            out4096[i] = tmp.getInt();
        }
        return count;
    }
}
