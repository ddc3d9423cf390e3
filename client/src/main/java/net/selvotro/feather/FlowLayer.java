/*
 * Wraps one RGBA8 render-target texture used as an offscreen layer, plus up to four corner quads
 * that draw it back with opacity, a rounded mask and a clip rect. ensureSize rounds sizes up to 64
 * and recycles textures through the static LayerPool, while resize allocates exactly and never
 * pools; both charge a static byte budget that resetBudget restarts. Each frame, setOpacity clears
 * mask, clip and corners before setClipRect, setMask and setCorner fill them again. submit emits
 * quads only after markClean and once a handle exists. In unpooled mode only sizes and budget are
 * tracked, and no textures or quads are made.
 */
package net.selvotro.feather;

import gg.telvavio.renderer.rendergraph.scene.ISceneCollector;

import it.unimi.dsi.fastutil.longs.LongArrayList;

import java.util.ArrayList;
import java.util.Arrays;

import org.jetbrains.annotations.Nullable;

public final class FlowLayer implements AutoCloseable {

    /**
     * Texture sides from ensureSize are rounded up to multiples of this.
     */
    static final int ALIGNMENT = 64;
    static final int CORNER_COUNT = 4;
    /**
     * Clip edge meaning no clip; setOpacity and probe reset the clip rect to these bounds.
     */
    static final float INFINITE_BOUND = 1e7f;

    /**
     * When set, no textures are created or pooled and no quads are built; sizes are still tracked
     * and charged to the budget, and probe returns null.
     */
    static boolean unpooled;

    static final long BUDGET_BYTES = 8L * 1024 * 1024;

    static boolean budgetEnabled;

    /**
     * Bytes reserved since the last resetBudget; separate from LayerPool's own pooledBytes.
     */
    private static long pooledBytes;

    private static boolean budgetExceeded;

    static void resetBudget() {
        pooledBytes = 0;
    }

    static boolean consumeBudgetExceeded() {
        boolean was = budgetExceeded;
        budgetExceeded = false;
        return was;
    }

    /**
     * The first reservation after a reset always succeeds, however large, because pooledBytes is
     * still zero. Example: with 6 MiB reserved, a 1024x1024 layer (4 MiB) would make 10 MiB > 8
     * MiB, so it fails and sets budgetExceeded. With the budget off every reservation succeeds and
     * is still counted.
     */
    private static boolean reserveBytes(long bytes) {
        if (budgetEnabled && pooledBytes > 0 && pooledBytes + bytes > BUDGET_BYTES) {
            budgetExceeded = true;
            return false;
        }
        pooledBytes += bytes;
        return true;
    }

    @Nullable
    private RhiTexture texture;

    @Nullable
    TextureHandle handle;

    @Nullable
    private TextureDesc desc;

    private int width;
    private int height;

    /**
     * Set by markClean; release and attach clear it, so a new texture must be redrawn before
     * submit will draw it.
     */
    private boolean clean;
    /**
     * Decides whether release hands the texture to LayerPool; ensureSize sets it and resize clears
     * it.
     */
    private boolean keepForPool;

    float opacity = 1;
    boolean hasMask;
    final float[] maskBox = new float[4];
    final float[] maskRadii = new float[4];
    final float[] clipRect = {-INFINITE_BOUND, -INFINITE_BOUND, INFINITE_BOUND, INFINITE_BOUND};

    private final QuadSlot[] corners = {new QuadSlot(), new QuadSlot(), new QuadSlot(), new QuadSlot()};

    private int cornerCount;

    /**
     * Set by opacity and corner changes; consumeDirty reads and clears it.
     */
    boolean dirty = true;

    /**
     * Returns true only when the layer got new storage that must be redrawn. False covers both
     * keeping the current texture and a failed allocation, which leaves the layer released.
     */
    public boolean ensureSize(final int width, final int height) {
        this.keepForPool = true;
        // keepForPool is already true, so a non-positive size sends the texture to the pool.
        if (width <= 0 || height <= 0) {
            this.release();
            return false;
        }

        final int wantWidth = alignUp(width);
        final int wantHeight = alignUp(height);
        // Reuse needs the current size to cover the request and be at most twice the aligned size
        // on each side. Example: a 256x256 layer asked for 100x100 (aligned 128, cap 256) is kept;
        // asked for 60x60 (aligned 64, cap 128) it is reallocated.
        if (this.width >= width && this.height >= height
                && this.width <= wantWidth * 2 && this.height <= wantHeight * 2
                && (this.texture != null || (unpooled && this.width > 0))
        ) {
            return false;
        }

        this.release();
        if (unpooled) {
            if (!reserveBytes((long) wantWidth * wantHeight * 4L)) {
                return false;
            }
            this.width = wantWidth;
            this.height = wantHeight;
            return true;
        }

        // Try a pooled texture of up to twice the aligned size first.
        if (LayerPool.takeFromPool(
                this, width, height, wantWidth * 2, wantHeight * 2)
        ) {
            return true;
        }

        // Only freshly created textures are charged; a texture taken from the pool is not.
        if (!reserveBytes((long) wantWidth * wantHeight * 4L)) {
            return false;
        }

        final TextureDesc created = TextureDesc.renderTarget(wantWidth, wantHeight, TextureFormat2.RGBA8_UNORM)
                .addFlag(TextureUsage.TRANSFER_DST).build();
        final RhiTexture texture = RhiTexture.create("Flow layer (" + wantWidth + "x" + wantHeight + ")", created);
        if (texture == null) {
            return false;
        }

        this.attach(texture, created);
        return true;
    }

    /**
     * Size comes from the descriptor, so a pooled texture can leave width and height larger than
     * requested.
     */
    void attach(final RhiTexture texture, final TextureDesc desc) {
        this.texture = texture;
        this.desc = desc;
        this.width = desc.getWidth();
        this.height = desc.getHeight();
        this.clean = false;
    }

    /**
     * Rounds up to the next multiple of 64, for example 100 to 128, 64 to 64 and 0 to 0.
     */
    private static int alignUp(final int value) {
        return (value + ALIGNMENT - 1) / ALIGNMENT * ALIGNMENT;
    }

    /**
     * Sizes the layer to exactly the given size; a released texture is not returned to
     * the pool.
     *
     * @return whether the layer was resized to a non-empty size and must be redrawn
     */
    public boolean resize(final int width, final int height) {
        this.keepForPool = false;
        // In unpooled mode texture stays null, so this never returns and the size comparison below
        // decides instead.
        if (this.texture != null && this.width == width && this.height == height) return false;

        if (unpooled) {
            final boolean changed = this.width != width || this.height != height;
            // A failed reservation keeps the old size and returns false.
            if (changed && width > 0 && height > 0 && !reserveBytes((long) width * height * 4L)) {
                return false;
            }
            if (changed) this.clean = false;
            this.width = Math.max(0, width);
            this.height = Math.max(0, height);
            return changed && width > 0 && height > 0;
        }

        // keepForPool is false here, so the old texture goes to TextureBudget.track rather than to
        // the pool.
        this.release();

        if (width <= 0 || height <= 0) return false;

        if (!reserveBytes((long) width * height * 4L)) return false;

        final TextureDesc created = TextureDesc.renderTarget(width, height, TextureFormat2.RGBA8_UNORM)
                .addFlag(TextureUsage.TRANSFER_DST).build();
        final RhiTexture texture = RhiTexture.create("Flow layer (" + width + "x" + height + ")", created);
        if (texture == null) return false;
        this.texture = texture;

        this.desc = created;
        this.width = width;
        this.height = height;
        this.clean = false;

        return true;
    }

    /**
     * Loads the handle once per texture; release clears it, so the next texture gets its own
     * handle. Returns null while no texture exists.
     */
    @Nullable
    public TextureHandle getOrCreateHandle(final ResourceLoader resourcePool) {
        final RhiTexture texture = this.texture;
        if (texture == null) return null;

        if (this.handle == null) {
            this.handle = resourcePool.load("Flow layer", texture.getHandle());
        }

        return this.handle;
    }

    @Nullable
    public TextureHandle getHandle() {
        return this.handle;
    }

    @Nullable
    public TextureDesc getDesc() {
        return this.desc;
    }

    public int getWidth() {
        return this.width;
    }

    public int getHeight() {
        return this.height;
    }

    boolean isClean() {
        return this.clean;
    }

    /** Whether a texture backs this layer. */
    boolean isValid() {
        return this.texture != null;
    }

    void markClean() {
        this.clean = true;
    }

    /**
     * Marks dirty only when the value changes, but always clears mask, clip and corner count, so
     * each frame it must come before setClipRect, setMask and setCorner.
     */
    void setOpacity(final float opacity) {
        if (opacity != this.opacity) this.dirty = true;
        this.opacity = opacity;
        this.hasMask = false;
        this.clipRect[0] = -INFINITE_BOUND;
        this.clipRect[1] = -INFINITE_BOUND;
        this.clipRect[2] = INFINITE_BOUND;
        this.clipRect[3] = INFINITE_BOUND;
        this.cornerCount = 0;
    }

    float[] getClipRect() {
        return this.clipRect;
    }

    void setClipRect(final float left, final float top, final float right, final float bottom) {
        this.clipRect[0] = left;
        this.clipRect[1] = top;
        this.clipRect[2] = right;
        this.clipRect[3] = bottom;
    }

    /**
     * radii needs at least four entries; only the first four are copied.
     */
    void setMask(final float x, final float y, final float width, final float height, final float[] radii) {
        this.hasMask = true;
        this.maskBox[0] = x;
        this.maskBox[1] = y;
        this.maskBox[2] = width;
        this.maskBox[3] = height;
        System.arraycopy(radii, 0, this.maskRadii, 0, 4);
    }

    /**
     * ndcCorners holds four x,y pairs and maskMap four values; corners past the fourth since the
     * last setOpacity are dropped.
     */
    void setCorner(final float[] ndcCorners, final float uLeft, final float uRight, final float vTop, final float vBottom, final float[] maskMap) {
        if (this.cornerCount >= CORNER_COUNT) return;

        this.corners[this.cornerCount++].update(this, ndcCorners, uLeft, uRight, vTop, vBottom, maskMap);
    }

    float @Nullable [] getMaskBoxOrNull() {
        // Returns a copy so callers cannot change the live mask box.
        return this.hasMask ? this.maskBox.clone() : null;
    }

    boolean consumeDirty() {
        final boolean changed = this.dirty;
        this.dirty = false;
        return changed;
    }

    int getCornerCount() {
        return this.cornerCount;
    }

    float[] getCornerData(final int index) {
        // Copies only the eight corner coordinates, not the UVs stored after them.
        return Arrays.copyOf(this.corners[index].cornerData, 8);
    }

    /**
     * Builds a full-viewport quad that draws this layer unmasked, sampling it at the
     * given UV.
     */
    @Nullable
    QuadGeometry probe(final float u, final float v) {
        if (unpooled) return null;

        // Both UV ends are the same point, so every fragment samples the layer at (u, v).
        final QuadGeometry.Builder builder = QuadGeometry.builder()
                .setName("FlowLayer probe")
                .setUv(u, v, u, v)
                .setPipeline(FlowPipelineHolder.PIPELINE)
                .setSetupCallback((data, quad) -> {
                    // The handle is read when the quad is set up for drawing, not when it is
                    // built.
                    final TextureHandle source = this.handle;
                    if (source != null) data.setSamplerHandle(source);
                    data.setVec4("u_Layer", 1.0f, 0.0f, 0.0f, 0.0f);
                    data.setVec4("u_MaskMap", 0.0f, 0.0f, 0.0f, 0.0f);
                    data.setVec4("u_MaskBox", 0.0f, 0.0f, 0.0f, 0.0f);
                    data.setVec4("u_MaskRadii", 0.0f, 0.0f, 0.0f, 0.0f);
                    data.setVec4("u_ClipRect", -INFINITE_BOUND, -INFINITE_BOUND, INFINITE_BOUND, INFINITE_BOUND);
                });

        // Corners span -1 to 1 on both axes, covering the whole viewport.
        builder.x0 = -1.0f;
        builder.y0 = -1.0f;
        builder.x1 = -1.0f;
        builder.y1 = 1.0f;
        builder.x2 = 1.0f;
        builder.y2 = 1.0f;
        builder.x3 = 1.0f;
        builder.y3 = -1.0f;

        return builder.build();
    }

    public void submit(final ISceneCollector collector) {
        // Nothing is drawn until the layer is marked clean and a handle is loaded; quad slots left
        // null in unpooled mode are skipped.
        if (!this.clean || this.handle == null) return;

        for (int index = 0; index < this.cornerCount; index++) {
            final QuadGeometry quad = this.corners[index].quad;
            if (quad != null) collector.submitGeometry(quad);
        }
    }

    /**
     * Pool of released layer textures, bounded by entry count, total cached bytes and
     * entry age.
     */
    static final class LayerPool {

        private static final int MAX_POOL_ENTRIES = 8;

        private static final long POOL_BUDGET = 8L * 1024 * 1024;

        static final long MAX_AGE_NANOS = 2_000_000_000L;

        /**
         * Parallel lists indexed together and appended in insertion order, so index 0 is always
         * the oldest entry.
         */
        private static final ArrayList<RhiTexture> textures = new ArrayList<>();
        private static final ArrayList<TextureDesc> descs = new ArrayList<>();
        private static final LongArrayList timestamps = new LongArrayList();
        /**
         * Bytes held by the pool; separate from FlowLayer's per-round reservation counter.
         */
        private static long pooledBytes;

        private LayerPool() {}

        /**
         * Attaches the first cached texture to {@code target} that covers the requested
         * size without exceeding the given maximum.
         */
        static boolean takeFromPool(
                final FlowLayer target, final int width, final int height, final int maxWidth, final int maxHeight
        ) {
            // Takes the oldest entry that fits, and removes it from all three lists so they stay
            // aligned.
            for (int index = 0; index < textures.size(); index++) {
                final TextureDesc desc = descs.get(index);
                if (desc.getWidth() < width || desc.getHeight() < height
                        || desc.getWidth() > maxWidth || desc.getHeight() > maxHeight) {
                    continue;
                }

                pooledBytes -= byteSizeOf(desc);
                timestamps.removeLong(index);
                target.attach(textures.remove(index), descs.remove(index));
                return true;
            }

            return false;
        }

        static void putInPool(final RhiTexture texture, final TextureDesc desc) {
            // A texture larger than the whole pool budget skips the pool and goes to
            // TextureBudget.track.
            if (byteSizeOf(desc) > POOL_BUDGET) {
                TextureBudget.track(texture);
                return;
            }

            textures.add(texture);
            descs.add(desc);
            timestamps.add(System.nanoTime());
            pooledBytes += byteSizeOf(desc);

            // Evicts oldest first. Example: adding 4 MiB to a pool holding 6 MiB evicts from the
            // front until the total is at most 8 MiB and there are at most eight entries.
            while (textures.size() > MAX_POOL_ENTRIES || pooledBytes > POOL_BUDGET) {
                evictAt(0);
            }
        }

        /** Evicts cached entries inserted more than {@code MAX_AGE_NANOS} before {@code now}. */
        static void evictExpired(final long now) {
            // Timestamps are in insertion order, so the scan stops at the first entry younger than
            // two seconds.
            while (!timestamps.isEmpty() && now - timestamps.getLong(0) > MAX_AGE_NANOS) {
                evictAt(0);
            }
        }

        static long totalBytes() {
            return pooledBytes;
        }

        private static void evictAt(final int index) {
            pooledBytes -= byteSizeOf(descs.remove(index));
            timestamps.removeLong(index);
            TextureBudget.track(textures.remove(index));
        }

        private static long byteSizeOf(final TextureDesc desc) {
            // Four bytes per pixel, matching RGBA8.
            return (long) desc.getWidth() * desc.getHeight() * 4L;
        }
    }

    static ShaderProgramKey getFlowPipeline() {
        return FlowPipelineHolder.PIPELINE.shaderProgramDesc;
    }

    /**
     * The JVM builds PIPELINE the first time this holder class is used.
     */
    static final class FlowPipelineHolder {

        private FlowPipelineHolder() {}

        /**
         * ONE and ONE_MINUS_SRC_ALPHA for both colour and alpha give premultiplied-alpha over
         * blending.
         */
        static final RenderPipeline3 PIPELINE = new RenderPipeline3.Builder()
                .setShader(FullscreenShaderBuilder.create("effects/flow_layer.glsl").build())
                .setPrimitiveType(PrimitiveType.TRIANGLES)
                .resetDepthState()
                .disableCulling()
                .setBlendFactors(
                        BlendFactor.ONE, BlendFactor.ONE_MINUS_SRC_ALPHA,
                        BlendFactor.ONE, BlendFactor.ONE_MINUS_SRC_ALPHA
                )
                .build();

    }

    /**
     * Size, handle, desc and clean are reset even without a texture, which is how unpooled layers
     * drop their tracked size.
     */
    private void release() {
        if (this.texture != null) {
            if (this.keepForPool && this.desc != null) {
                LayerPool.putInPool(this.texture, this.desc);
            } else {
                TextureBudget.track(this.texture);
            }
            this.texture = null;
        }
        this.handle = null;
        this.desc = null;
        this.width = 0;
        this.height = 0;
        this.clean = false;
    }

    @Override
    public void close() {
        this.release();
    }

    /**
     * Releases the backing texture without returning it to the pool.
     */
    public void releaseLayer() {
        // Saved and restored so the layer's pooling mode outlasts this one release.
        final boolean wasPooled = this.keepForPool;
        this.keepForPool = false;
        this.release();
        this.keepForPool = wasPooled;
    }

    public long getByteSize() {
        // Unpooled layers report their tracked size even though they have no texture.
        if (this.texture == null && (!unpooled || this.width <= 0)) return 0L;
        return (long) this.width * this.height * 4L;
    }

    public static long getPooledBytes() {
        return LayerPool.totalBytes();
    }

    public static void trimPool() {
        LayerPool.evictExpired(System.nanoTime());
    }

    static final class QuadSlot {

        /**
         * Indices 0-7 hold the corner coordinates and 8-11 hold uLeft, uRight, vTop and vBottom.
         */
        final float[] cornerData = new float[16];
        private final float[] maskMap = new float[4];

        @Nullable
        QuadGeometry quad; // populated when not in unpooled mode

        @Nullable
        private FlowLayer target;

        void update(final FlowLayer target, final float[] corners, final float uLeft, final float uRight, final float vTop, final float vBottom, final float[] maskMap) {
            this.target = target;
            System.arraycopy(maskMap, 0, this.maskMap, 0, 4);

            // Skip rebuilding the quad when the corner data and UVs are unchanged.
            boolean same = (this.quad != null || unpooled)
                    && this.cornerData[8] == uLeft && this.cornerData[9] == uRight
                    && this.cornerData[10] == vTop && this.cornerData[11] == vBottom;
            // In unpooled mode a match counts without a quad, because none is ever built there.
            for (int index = 0; same && index < 8; index++) {
                same = this.cornerData[index] == corners[index];
            }

            if (same) return;

            // Any change marks the layer dirty, even when no quad is built.
            target.dirty = true;

            System.arraycopy(corners, 0, this.cornerData, 0, 8);
            this.cornerData[8] = uLeft;
            this.cornerData[9] = uRight;
            this.cornerData[10] = vTop;
            this.cornerData[11] = vBottom;

            if (unpooled) return;

            final QuadGeometry.Builder builder = QuadGeometry.builder()
                    .setName("FlowLayer")
                    .setUv(uLeft, vBottom, uRight, vTop)
                    .setPipeline(FlowPipelineHolder.PIPELINE)
                    .setSetupCallback(this::setup);

            // The first vertex takes the fourth input corner and the first three corners follow,
            // so the order is rotated by one.
            builder.x0 = corners[6];
            builder.y0 = corners[7];
            builder.x1 = corners[0];
            builder.y1 = corners[1];
            builder.x2 = corners[2];
            builder.y2 = corners[3];
            builder.x3 = corners[4];
            builder.y3 = corners[5];

            this.quad = builder.build();
        }

        /**
         * Runs at draw time and reads the layer's current opacity, mask and clip, so these can
         * change without rebuilding the quad.
         */
        private void setup(final ShaderProgramData data, final QuadGeometry quad) {
            final FlowLayer target = this.target;
            if (target == null) return;
            final TextureHandle handle = target.handle;
            if (handle != null) data.setSamplerHandle(handle);

            // The second component flags whether the mask box and radii apply.
            data.setVec4("u_Layer", target.opacity, target.hasMask ? 1f : 0f, 0f, 0f);
            data.setVec4("u_MaskMap", this.maskMap[0], this.maskMap[1], this.maskMap[2], this.maskMap[3]);
            data.setVec4("u_MaskBox", target.maskBox[0], target.maskBox[1], target.maskBox[2], target.maskBox[3]);
            data.setVec4("u_MaskRadii", target.maskRadii[0], target.maskRadii[1], target.maskRadii[2], target.maskRadii[3]);
            data.setVec4("u_ClipRect", target.clipRect[0], target.clipRect[1], target.clipRect[2], target.clipRect[3]);
        }
    }

}
