/*
 * Manages one fixed-size page of a texture atlas: a grid of equal slots tracked in a BitSet,
 * backed by a color texture and a depth texture that are created lazily. isReady allocates the GPU
 * resources on first use, or again after they become invalid, while allocateSlot and freeSlot hand
 * out and return grid cells independently of those resources. bind swaps the page's texture views
 * into RenderSystem's output overrides and unbind restores the saved ones, so the two calls must
 * alternate. close releases the GPU resources, unbinding first if needed, and empties the slot
 * table; a later isReady call recreates the textures.
 */
package net.selvotro.feather;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.textures.GpuTextureView;

import java.util.BitSet;

import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.annotations.VisibleForTesting;

public final class AtlasPage implements AutoCloseable {

    private static final Logger logger = LoggerFactory2.createAllLevelLogger("AtlasPage");
    private static final FeatherAssert atlasLog = Assertions.forName("AtlasPage");

    private final int pageIndex;
    private final int width;
    private final int height;
    private final int slotSize;
    private final int slotPadding;

    /**
     * Grid size is each dimension divided by slotSize + slotPadding; leftover pixels on the right
     * and bottom edges are never used.
     */
    private final int columns;
    private final int rows;
    private final int slotCount;

    private final String name;

    @Nullable
    private RhiTexture colorTexture;
    @Nullable
    private RhiTexture depthTexture;
    @Nullable
    private Framebuffer2 framebuffer;

    @Nullable
    private GpuTextureView colorView;
    @Nullable
    private GpuTextureView depthView;

    private final BitSet usedSlots;
    /**
     * allocateSlot and freeSlot keep this at the lowest clear slot index, or at slotCount when no
     * clear slot lies above the last allocation, so the common allocation needs no scan from 0.
     */
    private int nextFreeHint = 0;
    private int usedCount = 0;

    private boolean resourcesCreated = false;

    /**
     * These hold whatever RenderSystem had installed before bind so that unbind can put it back;
     * both return to null after unbind.
     */
    @Nullable
    private GpuTextureView savedColorOverride;
    @Nullable
    private GpuTextureView savedDepthOverride;
    private boolean bound = false;

    /**
     * Each check reports through atlasLog.fail, and the object is only usable when all of them
     * pass.
     */
    public AtlasPage(String atlasName, int pageIndex, int width, int height, int slotSize, int slotPadding) {
        if (atlasName == null) {
            atlasLog.fail("atlasName cannot be null");
        }
        if (width <= 0) {
            atlasLog.fail("width must be positive, got: {}", width);
        }
        if (height <= 0) {
            atlasLog.fail("height must be positive, got: {}", height);
        }
        if (slotSize <= 0) {
            atlasLog.fail("slotSize must be positive, got: {}", slotSize);
        }
        if (slotPadding < 0) {
            atlasLog.fail("slotPadding cannot be negative, got: {}", slotPadding);
        }

        checkLimits(atlasName, width, height);

        // With slotSize > 0 and slotPadding >= 0 this can only fail when the sum overflows int,
        // e.g. slotSize Integer.MAX_VALUE with padding 1.
        final int effectiveSlotSize = slotSize + slotPadding;
        if (effectiveSlotSize <= 0) {
            atlasLog.fail("effectiveSlotSize (slotSize + slotPadding) must be positive, got: {}", effectiveSlotSize);
        }

        this.pageIndex = pageIndex;
        this.width = width;
        this.height = height;
        this.slotSize = slotSize;
        this.slotPadding = slotPadding;
        this.name = atlasName + "_Page" + pageIndex;

        // Example: 1024x1024 with slotSize 60 and padding 4 gives 64px cells, so 16 columns, 16
        // rows and 256 slots. A page narrower than one cell gets 0 columns and slotCount 0.
        this.columns = width / effectiveSlotSize;
        this.rows = height / effectiveSlotSize;
        this.slotCount = columns * rows;

        // The BitSet is indexed row-major: slot i sits at column i % columns and row i / columns.
        this.usedSlots = new BitSet(slotCount);

        logger.debug("Created {} ({}x{}, {}x{} slots of {}px)",
                name, width, height, columns, rows, slotSize);
    }

    /**
     * Hard limits from TextureSizeLimits are reported as failures; exceeding getSafeSize only logs
     * a warning.
     */
    private static void checkLimits(String atlasName, int width, int height) {
        final int maxTextureSize = TextureSizeLimits.getMaxSize();
        final int maxFBWidth = TextureSizeLimits.getMinSize();
        final int maxFBHeight = TextureSizeLimits.getMinCount();
        final int warningThreshold = TextureSizeLimits.getSafeSize();

        if (width > maxTextureSize) {
            atlasLog.fail("{}: width {} exceeds GL_MAX_TEXTURE_SIZE {}", atlasName, width, maxTextureSize);
        }
        if (height > maxTextureSize) {
            atlasLog.fail("{}: height {} exceeds GL_MAX_TEXTURE_SIZE {}", atlasName, height, maxTextureSize);
        }
        if (width > maxFBWidth) {
            atlasLog.fail("{}: width {} exceeds GL_MAX_FRAMEBUFFER_WIDTH {}", atlasName, width, maxFBWidth);
        }
        if (height > maxFBHeight) {
            atlasLog.fail("{}: height {} exceeds GL_MAX_FRAMEBUFFER_HEIGHT {}", atlasName, height, maxFBHeight);
        }

        if (width > warningThreshold || height > warningThreshold) {
            logger.warn("{}: page dimensions {}x{} approaching hardware limits (max texture: {}, max FB: {}x{})",
                    atlasName, width, height, maxTextureSize, maxFBWidth, maxFBHeight);
        }
    }

    /**
     * Clamps each requested dimension to TextureSizeLimits.getLimit, then rounds it down to a
     * power of two. Example: with a limit of 2048, a request of 3000x1500 becomes 2048x1024.
     */
    public static AtlasPage create(String atlasName, int pageIndex, int requestedWidth, int requestedHeight, int slotSize, int slotPadding) {
        final int maxSize = TextureSizeLimits.getLimit();

        int clampedWidth = Math.min(requestedWidth, maxSize);
        int clampedHeight = Math.min(requestedHeight, maxSize);

        // A request of 0 stays 0 and is then rejected by the constructor's positivity check.
        clampedWidth = Integer.highestOneBit(clampedWidth);
        clampedHeight = Integer.highestOneBit(clampedHeight);

        // The warning compares against the original request, so it also fires when only the
        // power-of-two rounding changed a value.
        if (clampedWidth != requestedWidth || clampedHeight != requestedHeight) {
            logger.warn("{}: clamped dimensions from {}x{} to {}x{} (hardware max: {})",
                    atlasName, requestedWidth, requestedHeight, clampedWidth, clampedHeight, maxSize);
        }

        return new AtlasPage(atlasName, pageIndex, clampedWidth, clampedHeight, slotSize, slotPadding);
    }

    /**
     * Counts 4 bytes per pixel for both the RGBA8 color texture and the DEPTH32 depth texture.
     * Example: 1024x1024 gives 4 MiB each, 8 MiB in total, which getSizeMegabytes reports as 8.0.
     */
    public long getByteSize() {
        long colorBytes = (long) width * height * 4;
        long depthBytes = (long) width * height * 4;
        return colorBytes + depthBytes;
    }

    public float getSizeMegabytes() {
        return getByteSize() / (1024f * 1024f);
    }

    /**
     * Lazily creates the GPU resources: returns true at once when they exist and are still valid,
     * otherwise runs a full allocate, which first tears down anything left over (including a
     * binding).
     */
    public boolean isReady() {
        if (resourcesCreated && texturesValid()) {
            return true;
        }
        return allocate();
    }

    private boolean texturesValid() {
        if (colorTexture == null || !colorTexture.isValid()) return false;
        return depthTexture != null && depthTexture.isValid();
    }

    private boolean allocate() {
        // Releasing first means a retry after invalidation never leaves the previous textures or
        // views open.
        releaseResources();

        try {
            final TextureFormat2 depthFormat = TextureFormat2.DEPTH32;

            TextureDesc colorDesc = TextureDesc
                    .renderTarget(width, height, TextureFormat2.RGBA8_UNORM)
                    .withUsage(TextureUsage.TRANSFER_SRC, TextureUsage.TRANSFER_DST)
                    .build();

            colorTexture = RhiTexture.create(name + "_Color", colorDesc);

            TextureDesc depthDesc = TextureDesc
                    .depthBuffer(width, height, depthFormat)
                    .withUsage(TextureUsage.TRANSFER_DST)
                    .build();

            depthTexture = RhiTexture.create(name + "_Depth", depthDesc);

            // On any failure the partly built resources are released and false is returned, so a
            // page never keeps only one of its two textures.
            if (colorTexture == null || depthTexture == null) {
                releaseResources();
                return false;
            }

            // Both textures are cleared, color to TRANSPARENT and depth to NEAR_PLANE, before
            // views are made, so newly allocated slots start empty.
            DebugFlags.getInstance().getCommandEncoder().writeBuffer(
                    RhiTextureClearDesc.builder()
                            .clearColor(ClearStates.Color2.TRANSPARENT)
                            .clearDepth(ClearStates.DepthStencil.NEAR_PLANE)
                            .build(),
                    colorTexture.getHandle(),
                    depthTexture.getHandle()
            );

            // These views are what bind installs into RenderSystem; a page without them cannot be
            // bound.
            colorView = RhiBridge.wrapRhiTextureView(colorTexture.getHandle());
            depthView = RhiBridge.wrapRhiTextureView(depthTexture.getHandle());

            if (colorView == null || depthView == null) {
                logger.error("Failed to create resources for {}. NULL TEXTURE VIEWS", name);
                releaseResources();
                return false;
            }

            // This flag is set only after every step has succeeded, so isValid stays false after
            // any partial failure.
            resourcesCreated = true;
            logger.debug("{} resources created successfully", name);
            return true;

        } catch (Exception e) {
            logger.error("Failed to create resources for {}", name, e);
            releaseResources();
            return false;
        }
    }

    /**
     * Only GlRhiTexture exposes a GL id; for any other texture type the failure is reported and 0
     * is returned.
     */
    private int getGlTextureId(RhiTexture texture) {
        if (texture instanceof GlRhiTexture glTexture) {
            return glTexture.getGlId();
        }
        atlasLog.fail("Expected FGlRhiTexture but got: {}", texture.getClass().getName());
        return 0;
    }

    /**
     * Returns null when the page is full, including when slotCount is 0; this early return also
     * keeps the column arithmetic below from dividing by zero.
     */
    @Nullable
    public AtlasSlot allocateSlot() {
        if (usedCount >= slotCount) {
            return null;
        }

        int slotIndex = nextFreeHint;

        // The hint equals slotCount when nothing was free above the last allocation, so a rescan
        // from 0 is the fallback.
        if (slotIndex >= slotCount) {
            slotIndex = usedSlots.nextClearBit(0);
            if (slotIndex >= slotCount) {
                return null;
            }
        }

        usedSlots.set(slotIndex);
        usedCount++;

        // nextClearBit can return an index past slotCount because the BitSet may be larger than
        // requested, so the hint is clamped to slotCount.
        nextFreeHint = usedSlots.nextClearBit(slotIndex + 1);
        if (nextFreeHint >= slotCount) {
            nextFreeHint = slotCount;
        }

        // Half of the padding goes before the slot and half after. Example: padding 4, slotSize
        // 60, columns 16, slot 17 → column 1, row 1, x = y = 64 + 2 = 66.
        final int effectiveSlotSize = slotSize + slotPadding;
        final int col = slotIndex % columns;
        final int row = slotIndex / columns;

        final int x = col * effectiveSlotSize + slotPadding / 2;
        final int y = row * effectiveSlotSize + slotPadding / 2;

        return new AtlasSlot(pageIndex, slotIndex, x, y, slotSize, slotSize, width, height);
    }

    /**
     * Out-of-range and already-free indices are ignored, so a double free never decrements
     * usedCount twice.
     */
    public void freeSlot(int slotIndex) {
        if (slotIndex < 0 || slotIndex >= slotCount) {
            return;
        }

        if (!usedSlots.get(slotIndex)) {
            return;
        }

        usedSlots.clear(slotIndex);
        usedCount--;

        // Moving the hint down keeps it at the lowest clear slot, so freed low slots are reused
        // first.
        if (slotIndex < nextFreeHint) {
            nextFreeHint = slotIndex;
        }
    }

    @VisibleForTesting
    public int getColorTextureId() {
        if (colorTexture != null && colorTexture.isValid()) {
            return getGlTextureId(colorTexture);
        }
        return 0;
    }

    /**
     * Built once from the current texture handles and cached; releaseResources resets it to null
     * so the next call rebuilds it from the new textures.
     */
    @Nullable
    public Framebuffer2 getFramebuffer() {
        if (framebuffer == null) {
            framebuffer = Framebuffer2.createFromViews(getColorGpuTexture(), getDepthGpuTexture());
        }
        return framebuffer;
    }

    /**
     * These getters return null for a missing or invalid texture rather than a stale object.
     */
    @Nullable
    public RhiTexture getColorTexture() {
        if (colorTexture != null && colorTexture.isValid()) {
            return colorTexture;
        }
        return null;
    }

    @Nullable
    public RhiTexture getDepthTexture() {
        if (depthTexture != null && depthTexture.isValid()) {
            return depthTexture;
        }
        return null;
    }

    @Nullable
    public TextureView2 getColorGpuTexture() {
        RhiTexture tex = getColorTexture();
        return tex != null ? tex.getHandle() : null;
    }

    @Nullable
    public TextureView2 getDepthGpuTexture() {
        RhiTexture tex = getDepthTexture();
        return tex != null ? tex.getHandle() : null;
    }

    @Nullable
    public GpuTextureView getColorView() {
        return colorView;
    }

    @Nullable
    public GpuTextureView getDepthView() {
        return depthView;
    }

    /**
     * Refuses to bind when already bound, when the views are missing or closed, or when the
     * framebuffer is incomplete; only in the success case are RenderSystem's overrides changed.
     */
    public boolean bind() {
        if (bound) {
            atlasLog.fail("AtlasPage {} is already bound for Minecraft rendering - call unbind first", name);
            return false;
        }

        if (colorView == null || depthView == null) {
            logger.warn("Cannot bind {} for Minecraft rendering - managed textures not enabled or invalid", name);
            return false;
        }

        if (colorView.isClosed() || depthView.isClosed()) {
            logger.warn("Cannot bind {} for Minecraft rendering - managed textures deallocated", name);
            return false;
        }

        Framebuffer2 fb = getFramebuffer();
        if (fb == null || !fb.isComplete()) {
            logger.warn("Cannot bind {} for Minecraft rendering - framebuffer not valid", name);
            return false;
        }

        // The previous overrides are saved before being replaced so that nested use of other
        // overrides is restored exactly by unbind.
        savedColorOverride = RenderSystem.outputColorTextureOverride;
        savedDepthOverride = RenderSystem.outputDepthTextureOverride;

        RenderSystem.outputColorTextureOverride = colorView;
        RenderSystem.outputDepthTextureOverride = depthView;
        bound = true;
        return true;
    }

    /**
     * Restores the overrides captured by bind and clears the saved copies; calling it while
     * unbound only reports a failure.
     */
    public void unbind() {
        if (!bound) {
            atlasLog.fail("AtlasPage {} is not bound for Minecraft rendering", name);
            return;
        }

        RenderSystem.outputColorTextureOverride = savedColorOverride;
        RenderSystem.outputDepthTextureOverride = savedDepthOverride;
        savedColorOverride = null;
        savedDepthOverride = null;
        bound = false;
    }

    public boolean isBound() {
        return bound;
    }

    public boolean isEnabled() {
        return true;
    }

    // ==================== Accessors ====================

    public int getPageIndex() {
        return pageIndex;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getSlotSize() {
        return slotSize;
    }

    public int getUsedCount() {
        return usedCount;
    }

    public int getSlotCount() {
        return slotCount;
    }

    public boolean isFull() {
        return usedCount >= slotCount;
    }

    public boolean hasFreeSlot() {
        return usedCount < slotCount;
    }

    /**
     * Returns NaN (0f / 0) for a page with slotCount 0.
     */
    public float getUsage() {
        return (float) usedCount / slotCount;
    }

    public boolean isValid() {
        return resourcesCreated && texturesValid();
    }

    /**
     * Unbinds first so RenderSystem never keeps pointing at views that are about to be closed; the
     * views are closed before their textures. Texture close errors are only logged, and every
     * field is nulled regardless.
     */
    private void releaseResources() {
        resourcesCreated = false;

        if (bound) {
            logger.warn("{}: Page was still bound for Minecraft rendering during close - unbinding", name);
            unbind();
        }

        if (colorView != null) {
            colorView.close();
            colorView = null;
        }
        if (depthView != null) {
            depthView.close();
            depthView = null;
        }
        if (colorTexture != null) {
            try {
                colorTexture.close();
            } catch (Exception e) {
                logger.warn("Error closing color texture for {}", name, e);
            }
            colorTexture = null;
        }
        if (depthTexture != null) {
            try {
                depthTexture.close();
            } catch (Exception e) {
                logger.warn("Error closing depth texture for {}", name, e);
            }
            depthTexture = null;
        }

        framebuffer = null;
    }

    /**
     * Beyond releasing the GPU resources, this resets all slot bookkeeping, so any AtlasSlot
     * handed out earlier no longer corresponds to a reserved cell.
     */
    @Override
    public void close() {
        logger.debug("Closing {}", name);
        releaseResources();

        usedSlots.clear();
        usedCount = 0;
        nextFreeHint = 0;
    }

    @Override
    public String toString() {
        return "AtlasPage{name='" + name +
                "', size=" + width + "x" + height +
                ", slots=" + usedCount + "/" + slotCount +
                ", valid=" + isValid() + "}";
    }
}
