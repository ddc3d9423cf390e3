/*
 * Packs per-shape data into rows of a float texture. Callers take a row from allocateRow or
 * getColorRow and fill its texels through writeTexel into a direct staging buffer; flush uploads
 * only the rows written since the last flush. When the texture is full it is flushed and replaced,
 * row numbering restarts at 0, the color cache is cleared and the old texture waits for reset to
 * close it. All state is static and shared by every caller.
 */
package net.selvotro.feather;

import it.unimi.dsi.fastutil.longs.Long2IntOpenHashMap;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * Growable RGBA32F texture holding Flow's shape rows plus a cache of color
 * rows keyed by ARGB color and opacity.
 */
final class FlowShapeBuffer {

    static final int TEXELS_PER_ROW = 16;
    /**
     * A row is 16 texels of 4 floats, so 64 floats or 256 bytes of the staging buffer.
     */
    static final int ROW_FLOATS = TEXELS_PER_ROW * 4;

    private static final int INITIAL_ROWS = 1024;
    static final int MAX_ROWS = 8192;

    @Nullable
    private static RhiTexture texture;
    @Nullable
    private static ShaderProgramData textureView;
    private static int capacityRows;
    private static ByteBuffer buffer = ByteBuffer.allocateDirect(0).order(ByteOrder.nativeOrder());
    private static int rowCount;
    private static int uploadedRows;
    private static final List<RhiTexture> retiredTextures = new ArrayList<>();
    /**
     * Maps a packed color and opacity key to its row; the -1 set in the static block marks a miss.
     */
    private static final Long2IntOpenHashMap rowCache = new Long2IntOpenHashMap();
    private static long version;

    static {
        rowCache.defaultReturnValue(-1);
    }

    private FlowShapeBuffer() {
    }

    /** Closes retired textures and drops all rows. */
    static void reset() {
        for (int ind = 0; ind < retiredTextures.size(); ind++) {
            retiredTextures.get(ind).close();
        }
        retiredTextures.clear();
        rowCount = 0;
        uploadedRows = 0;
        rowCache.clear();
        version++;
    }

    static long getByteSize() {
        // Capacity times 256 bytes, which is 16 texels of 16 bytes per row; 1024 rows give 262144
        // bytes.
        return texture == null ? 0L : (long) capacityRows * TEXELS_PER_ROW * TEXELS_PER_ROW;
    }

    static long getVersion() {
        return version;
    }

    @Nullable
    static RhiTexture getTexture() {
        return texture;
    }

    /**
     * Color row for an ARGB color at an extra alpha, one row per distinct pair.
     * Returns -1 if no row could be allocated.
     */
    static int getColorRow(RenderPipeline3 pipeline, int argb, float opacity) {
        // The ARGB int fills the high 32 bits and the raw opacity float bits fill the low 32, so
        // one color at two opacities gets two rows.
        long key = ((long) argb << 32) | (Float.floatToIntBits(opacity) & 0xFFFFFFFFL);
        RhiTexture before = texture;
        int row = rowCache.get(key);
        // A cached row is used only while a texture exists, because a failed allocation nulls the
        // texture without clearing the cache.
        if (row >= 0 && before != null) {
            return row;
        }
        row = allocateRow(pipeline);
        if (row < 0) {
            return -1;
        }
        // A new texture allocated meanwhile invalidates the cached rows.
        if (texture != before) {
            rowCache.clear();
        }
        // Texel 0 gets RGB scaled to 0..1 and alpha times opacity; 0x80FF0000 at opacity 0.5 gives
        // (1, 0, 0, about 0.251).
        writeTexel(row, 0,
                ((argb >>> 16) & 0xFF) / 255F,
                ((argb >>> 8) & 0xFF) / 255F,
                (argb & 0xFF) / 255F,
                ((argb >>> 24) & 0xFF) / 255F * opacity);
        rowCache.put(key, row);
        return row;
    }

    @Nullable
    static ShaderProgramData getTextureView(RenderPipeline3 pipeline) {
        // Allocates the texture on first use.
        if (textureView == null && !allocateTexture(pipeline, INITIAL_ROWS)) {
            return null;
        }

        return textureView;
    }

    static int allocateRow(RenderPipeline3 pipeline) {
        if (textureView == null && !allocateTexture(pipeline, INITIAL_ROWS)) {
            return -1;
        }

        if (rowCount >= capacityRows) {
            // Upload pending rows before replacing the full texture.
            flush();
            // Growth goes from 1024 to 2048, 4096 and then 8192; once 8192 rows are full, a fresh
            // texture of the same size is made.
            if (capacityRows < MAX_ROWS) {
                if (!allocateTexture(pipeline, Math.min(MAX_ROWS, capacityRows * 2))) {
                    return -1;
                }
            } else if (!allocateTexture(pipeline, MAX_ROWS)) {
                return -1;
            }
        }

        int row = rowCount++;
        // The row's byte offset is row times 256; the whole row is zeroed because the staging
        // buffer is reused after texture swaps.
        int base = row * ROW_FLOATS * 4;
        for (int i = 0; i < ROW_FLOATS; i++) {
            buffer.putFloat(base + i * 4, 0F);
        }
        return row;
    }

    /** Writes one RGBA32F texel into the staging buffer. */
    static void writeTexel(int row, int texel, float x, float y, float z, float w) {
        // The float index is row*64 + texel*4, and each float takes 4 bytes; row 2, texel 3 lands
        // at (128 + 12) * 4 = 560.
        int at = (row * ROW_FLOATS + texel * 4) * 4;
        buffer.putFloat(at, x);
        buffer.putFloat(at + 4, y);
        buffer.putFloat(at + 8, z);
        buffer.putFloat(at + 12, w);
    }

    /**
     * Uploads rows written since the last flush.
     */
    static void flush() {
        RhiTexture current = texture;
        if (current == null || uploadedRows >= rowCount) {
            return;
        }

        // A duplicate leaves the shared buffer's position and limit untouched; the upload covers
        // rows uploadedRows up to rowCount.
        ByteBuffer slice = buffer.duplicate().order(ByteOrder.nativeOrder());
        slice.position(uploadedRows * ROW_FLOATS * 4);
        slice.limit(rowCount * ROW_FLOATS * 4);
        current.upload(RhiTextureUploadDesc
                .createRegion2d(0, 0, uploadedRows, TEXELS_PER_ROW, rowCount - uploadedRows, TextureFormat2.RGBA32F)
                .build(), slice.slice());
        uploadedRows = rowCount;
    }

    private static boolean allocateTexture(RenderPipeline3 pipeline, int rowsWanted) {

        if (texture != null) {
            // The old texture is closed on the next reset.
            retiredTextures.add(texture);
        }

        RhiTexture created = DebugFlags.getInstance().createTexture(
                "Flow shapes",
                TextureDesc.texture2d(TEXELS_PER_ROW, rowsWanted, TextureFormat2.RGBA32F).build()
        );
        // Nulling both fields lets the next getTextureView or allocateRow try to allocate again.
        if (created == null) {
            texture = null;
            textureView = null;
            return false;
        }

        texture = created;
        rowCache.clear();
        capacityRows = rowsWanted;
        rowCount = 0;
        uploadedRows = 0;
        // The staging buffer only grows, so a later, smaller texture reuses the larger buffer.
        if (buffer.capacity() < rowsWanted * ROW_FLOATS * 4) {
            buffer = ByteBuffer.allocateDirect(rowsWanted * ROW_FLOATS * 4).order(ByteOrder.nativeOrder());
        }

        ShaderProgramData data = ShaderProgramData.create(
                GuiceServices.getInstance(LayoutManager.class),
                pipeline
        );
        data.setRhiTexture(created);
        textureView = data;
        return true;
    }

}
