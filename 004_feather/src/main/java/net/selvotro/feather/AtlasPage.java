/*
 * Owns one fixed-size GPU render target: a color texture and a depth texture attached to a
 * framebuffer. It divides that target into a grid of equal square slots handed out by index. The
 * constructor only computes the grid. GPU objects appear on the first ensureCreated call and are
 * rebuilt whenever any of the three becomes invalid. allocateSlot and freeSlot track occupancy in
 * a BitSet with a lowest-free hint. When built as managed, both textures are also imported into
 * MinecraftTextureManager, so bindForMinecraft can point RenderSystem's output overrides at them
 * until unbindForMinecraft restores the earlier values.
 */
package net.selvotro.feather;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.textures.GpuTextureView;

import java.util.BitSet;

import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.Nullable;

public final class AtlasPage implements AutoCloseable {
    private static final Logger LOGGER = DevLog.getLogger("AtlasPage");

    /**
     * Receives every argument, limit and state report in this class, tagged with the class name.
     */
    private static final NamedPreconditions VALIDATION_LOGGER = Assertions.assertThat("AtlasPage");

    private final int pageIndex;
    private final int width;
    private final int height;
    private final int slotSize;
    private final int slotPadding;
    private final int slotsPerRow;
    private final int slotsPerColumn;
    private final int totalSlots;
    private final String pageName;
    /**
     * Fixed at construction. It selects the DEPTH32 depth format and the MinecraftTextureManager
     * import step in createResources, and it gates the managed getters and bindForMinecraft.
     */
    private final boolean managedTextures;

    @Nullable
    private Texture colorTexture;
    @Nullable
    private Texture depthTexture;

    @Nullable
    private GlFramebuffer framebuffer;
    @Nullable
    private ManagedTexture managedColorTexture;
    @Nullable
    private ManagedTexture managedDepthTexture;

    /**
     * Holds one bit per slot index in row-major order; a bit stays set while that slot is handed
     * out.
     */
    private final BitSet slotUsage;
    /**
     * Holds the lowest clear bit in slotUsage, or totalSlots when no clear bit lies below the end.
     * It starts at 0, moves past each allocation and is pulled back down by freeSlot, so
     * allocation always returns the lowest free index.
     */
    private int nextFreeHint = 0;
    /**
     * Counts the set bits, kept alongside slotUsage so that isFull, hasFreeSlots and getUsageRatio
     * need no scan.
     */
    private int usedSlots = 0;
    /**
     * Set only at the end of a fully successful createResources, and cleared first thing in
     * releaseResources.
     */
    private boolean resourcesCreated = false;

    /**
     * Holds the values of RenderSystem's output overrides captured by bindForMinecraft, which
     * unbindForMinecraft writes back; they mean something only while bound is true.
     */
    @Nullable
    private GpuTextureView savedColorOverride;
    @Nullable
    private GpuTextureView savedDepthOverride;
    private boolean bound = false;

    /**
     * Builds an unmanaged page; same as passing managed=false.
     */
    public AtlasPage(String atlasName, int pageIndex, int width, int height,
                     int slotSize, int slotPadding) {
        this(atlasName, pageIndex, width, height, slotSize, slotPadding, false);
    }

    public AtlasPage(String atlasName, int pageIndex, int width, int height,
                     int slotSize, int slotPadding, boolean managed) {
        if (atlasName == null) {
            VALIDATION_LOGGER.reportNull("atlasName cannot be null");
        }
        if (width <= 0) {
            VALIDATION_LOGGER.reportInvalidArgument("width must be positive, got: {}", width);
        }
        if (height <= 0) {
            VALIDATION_LOGGER.reportInvalidArgument("height must be positive, got: {}", height);
        }
        if (slotSize <= 0) {
            VALIDATION_LOGGER.reportInvalidArgument("slotSize must be positive, got: {}", slotSize);
        }
        if (slotPadding < 0) {
            VALIDATION_LOGGER.reportInvalidArgument("slotPadding cannot be negative, got: {}", slotPadding);
        }

        // Runs before any field is assigned and compares width and height against values read from
        // GlLimits.
        checkLimits(atlasName, width, height);

        // Each slot takes its size plus the padding; allocateSlot splits that padding around the
        // slot.
        int effectiveSlotSize = slotSize + slotPadding;
        if (effectiveSlotSize <= 0) {
            VALIDATION_LOGGER.reportInvalidArgument("effectiveSlotSize (slotSize + slotPadding) must be positive, got: {}", effectiveSlotSize);
        }

        this.pageIndex = pageIndex;
        this.width = width;
        this.height = height;
        this.slotSize = slotSize;
        this.slotPadding = slotPadding;
        this.pageName = atlasName + "_Page" + pageIndex;
        this.managedTextures = managed;

        // Integer division drops any leftover strip. Example: width 1024, slotSize 64 and
        // slotPadding 2 give a pitch of 66, and 1024/66 = 15 columns, leaving 34 pixels unused; a
        // 1024x1024 page then has 15*15 = 225 slots. A side smaller than the pitch gives zero
        // slots, and allocateSlot then returns null at once.
        this.slotsPerRow = width / effectiveSlotSize;
        this.slotsPerColumn = height / effectiveSlotSize;
        this.totalSlots = slotsPerRow * slotsPerColumn;

        this.slotUsage = new BitSet(totalSlots);

        LOGGER.debug("Created {} ({}x{}, {}x{} slots of {}px, managedTextures={})",
                pageName, width, height, slotsPerRow, slotsPerColumn, slotSize, managed);
    }

    /**
     * Checks each of the four limits separately, so every exceeded one is reported, not just the
     * first. The last check only logs a warning when either side passes the upload budget from
     * GlLimits; it rejects nothing.
     */
    private static void checkLimits(String atlasName, int width, int height) {
        int maxSize = GlLimits.getMaxTextureSize();
        int maxFbW = GlLimits.getMaxLayeredTextureSize();
        int maxFbH = GlLimits.getMaxTextureArraySize();
        int safeSize = GlLimits.getTextureUploadBudget();
        if (width > maxSize) {
            VALIDATION_LOGGER.reportLimitExceeded("{}: width {} exceeds GL_MAX_TEXTURE_SIZE {}",
                    atlasName, width, maxSize);
        }
        if (height > maxSize) {
            VALIDATION_LOGGER.reportLimitExceeded("{}: height {} exceeds GL_MAX_TEXTURE_SIZE {}",
                    atlasName, height, maxSize);
        }
        if (width > maxFbW) {
            VALIDATION_LOGGER.reportLimitExceeded("{}: width {} exceeds GL_MAX_FRAMEBUFFER_WIDTH {}",
                    atlasName, width, maxFbW);
        }
        if (height > maxFbH) {
            VALIDATION_LOGGER.reportLimitExceeded("{}: height {} exceeds GL_MAX_FRAMEBUFFER_HEIGHT {}",
                    atlasName, height, maxFbH);
        }

        if (width > safeSize || height > safeSize) {
            LOGGER.warn("{}: page dimensions {}x{} approaching hardware limits (max texture: {}, max FB: {}x{})",
                    atlasName, width, height, maxSize, maxFbW, maxFbH);
        }
    }


    /**
     * Unmanaged variant of the clamping factory below.
     */
    public static AtlasPage create(String atlasName, int pageIndex, int width, int height,
                                   int slotSize, int slotPadding) {
        return create(atlasName, pageIndex, width, height, slotSize, slotPadding, false);
    }

    // Clamps the size to the hardware maximum, rounded down to a power of two
    public static AtlasPage create(String atlasName, int pageIndex, int width, int height,
                                   int slotSize, int slotPadding, boolean managed) {
        // Clamping happens before rounding down. Example: a request of 5000x1000 with hwSafe 4096
        // becomes 4096x1000, then highestOneBit gives 4096x512, and the warning fires. Powers of
        // two at or below hwSafe pass through unchanged and nothing is logged. A request of 0
        // stays 0 and a negative one becomes Integer.MIN_VALUE; the constructor's positivity
        // checks report both.
        int hwSafe = GlLimits.getMaxSafeTextureSize();
        int safeWidth = Math.min(width, hwSafe);
        int safeHeight = Math.min(height, hwSafe);
        safeWidth = Integer.highestOneBit(safeWidth);
        safeHeight = Integer.highestOneBit(safeHeight);
        if (safeWidth != width || safeHeight != height) {
            LOGGER.warn("{}: clamped dimensions from {}x{} to {}x{} (hardware max: {})",
                    atlasName, width, height, safeWidth, safeHeight, hwSafe);
        }

        return new AtlasPage(atlasName, pageIndex, safeWidth, safeHeight, slotSize, slotPadding, managed);
    }


    /**
     * Counts two full-size planes at 4 bytes per pixel each, one for color and one for depth,
     * widened to long before multiplying so large pages do not overflow int. Example: 2048x2048
     * gives 2 * 16,777,216 = 33,554,432 bytes, which getMemoryMegabytes reports as 32.0. The
     * figure comes from the dimensions alone, whether or not resources exist.
     */
    public long getMemoryBytes() {
        return (long) width * height * 4 + (long) width * height * 4;
    }


    public float getMemoryMegabytes() {
        return getMemoryBytes() / (1024.0f * 1024.0f);
    }


    /**
     * Takes the fast path when creation already succeeded and the color texture, depth texture and
     * framebuffer all still report valid. Otherwise everything is torn down and rebuilt, so losing
     * a single object costs a full recreation. Returns whether the page is usable afterwards;
     * flags is passed through to every framebuffer call.
     */
    public boolean ensureCreated(AtlasFlags flags) {
        if (resourcesCreated && isValid()) {
            return true;
        }
        return createResources(flags);
    }

    /**
     * All three GPU objects must be non-null and valid; the managed imports are not checked here.
     */
    private boolean isValid() {
        if (colorTexture == null || !colorTexture.isValid()) {
            return false;
        }
        if (depthTexture == null || !depthTexture.isValid()) {
            return false;
        }
        if (framebuffer == null || !framebuffer.isValid()) {
            return false;
        }
        return true;
    }

    /**
     * Tears down whatever exists first, so a partial earlier set never lingers beside the new one.
     * Every failure path, whether a failed check or an exception, calls releaseResources and
     * returns false, which leaves the page with no GPU objects and resourcesCreated false.
     */
    private boolean createResources(AtlasFlags flags) {
        releaseResources();

        try {
            // Managed pages get DEPTH32 depth and unmanaged ones get DEPTH24.
            PixelFormat depthFormat = managedTextures
                    ? PixelFormat.DEPTH32
                    : PixelFormat.DEPTH24;

            RhiTextureDesc colorDesc = RhiTextureDesc.renderTarget(width, height, PixelFormat.RGBA8)
                    .build();
            colorTexture = Texture.create(pageName + "_Color", colorDesc);

            RhiTextureDesc depthDesc = RhiTextureDesc.depthTarget(width, height, depthFormat)
                    .build();
            depthTexture = Texture.create(pageName + "_Depth", depthDesc);


            // The framebuffer is created before the type checks, so when a check fails it is
            // already in the field and releaseResources closes it.
            framebuffer = GlRhiDevice.getInstance2().createFramebuffer(pageName + "_FB");
            // Attaching needs the GL-backed texture type; a Texture.create result of any other
            // type aborts creation.
            if (!(colorTexture instanceof GlRhiTexture colorRhi)) {
                LOGGER.error("Expected GlRhiTexture for color texture in {}", pageName);
                releaseResources();
                return false;
            }
            if (!(depthTexture instanceof GlRhiTexture depthRhi)) {
                LOGGER.error("Expected GlRhiTexture for depth texture in {}", pageName);
                releaseResources();
                return false;
            }
            framebuffer.attachTexture(flags, FramebufferAttachment.COLOR0, colorRhi, 0);
            framebuffer.attachTexture(flags, FramebufferAttachment.DEPTH, depthRhi, 0);
            framebuffer.setReadBuffer(flags, 0x8CE0);

            // Completeness is checked only after both attachments and the read buffer are set; on
            // failure the status code is logged by name.
            if (!framebuffer.isComplete(flags)) {
                int status = framebuffer.checkStatus(flags);
                LOGGER.error("{} framebuffer incomplete: {}", pageName, GlFramebuffer.statusName(status));
                releaseResources();
                return false;
            }

            // The import runs only after the framebuffer is complete. It has its own catch so the
            // log names the managed step, and in every failure case all resources are released,
            // including a color import that succeeded before the depth import failed.
            if (managedTextures) {
                try {
                    managedColorTexture = MinecraftTextureManager
                            .importTexture(pageName + "_color", colorTexture)
                            .withMipmaps(false)
                            .withDefaultSampler()
                            .build();

                    managedDepthTexture = MinecraftTextureManager
                            .importTexture(pageName + "_depth", depthTexture)
                            .withMipmaps(false)
                            .withDefaultSampler()
                            .build();

                    LOGGER.debug("{} managed textures created", pageName);
                } catch (Exception e) {
                    LOGGER.error("Failed to create managed textures for {}", pageName, e);
                    releaseResources();
                    return false;
                }
            }

            resourcesCreated = true;
            LOGGER.debug("{} resources created successfully", pageName);
            return true;

        } catch (Exception e) {
            LOGGER.error("Failed to create resources for {}", pageName, e);
            releaseResources();
            return false;
        }
    }


    /**
     * Returns the GL id for GL-backed textures. Any other type is reported and yields 0, the same
     * value getColorTextureId returns for a missing texture.
     */
    private int getTextureId(Texture texture) {
        if (texture instanceof GlRhiTexture rhi) {
            return rhi.getId();
        }
        VALIDATION_LOGGER.reportInvalidState("Expected GlRhiTexture but got: {}",
                texture.getClass().getName());
        return 0;
    }


    /**
     * Hands out the lowest free slot, or null when the page is full. The hint normally points
     * straight at that slot; only when it sits at totalSlots does the code rescan from 0, with a
     * second bounds check after the scan.
     */
    @Nullable
    public AtlasSlot allocateSlot() {
        if (usedSlots >= totalSlots) {
            return null;
        }

        int slot = nextFreeHint;
        if (slot >= totalSlots) {
            slot = slotUsage.nextClearBit(0);
            if (slot >= totalSlots) {
                return null;
            }
        }

        slotUsage.set(slot);
        usedSlots++;

        // The search resumes after the slot just taken, so the hint lands on the next clear bit
        // above it. nextClearBit can return totalSlots or beyond, and the cap pins that to exactly
        // totalSlots.
        nextFreeHint = slotUsage.nextClearBit(slot + 1);
        if (nextFreeHint >= totalSlots) {
            nextFreeHint = totalSlots;
        }

        // Half the padding goes before the slot. Example: with a pitch of 66 (64 + 2) and 15
        // columns, slot 17 is column 2, row 1, so x = 2*66 + 1 = 133 and y = 66 + 1 = 67. With odd
        // padding such as 3, the integer halving puts 1 pixel before the slot and 2 after it.
        int slotStride = slotSize + slotPadding;
        int col = slot % slotsPerRow;
        int row = slot / slotsPerRow;

        int x = col * slotStride + slotPadding / 2;
        int y = row * slotStride + slotPadding / 2;

        return new AtlasSlot(pageIndex, slot, x, y, slotSize, slotSize, width, height);
    }


    /**
     * Ignores out-of-range indices and slots that are already clear, so a double free does not
     * make usedSlots drift. Lowering the hint to the freed index keeps it at the lowest clear bit.
     */
    public void freeSlot(int slot) {
        if (slot < 0 || slot >= totalSlots) {
            return;
        }

        if (!slotUsage.get(slot)) {
            return;
        }

        slotUsage.clear(slot);
        usedSlots--;

        if (slot < nextFreeHint) {
            nextFreeHint = slot;
        }
    }


    /**
     * Returns 0 when the texture is missing or invalid, matching getTextureId's fallback.
     */
    public int getColorTextureId() {
        if (colorTexture == null || !colorTexture.isValid()) {
            return 0;
        }
        return getTextureId(colorTexture);
    }


    /**
     * This getter and the ones after it return null for missing or invalid objects, so callers
     * need not check validity themselves.
     */
    @Nullable
    public GlFramebuffer getFramebuffer() {
        if (framebuffer == null || !framebuffer.isValid()) {
            return null;
        }
        return framebuffer;
    }


    @Nullable
    public Texture getColorTexture() {
        if (colorTexture == null || !colorTexture.isValid()) {
            return null;
        }
        return colorTexture;
    }


    @Nullable
    public Texture getDepthTexture() {
        if (depthTexture == null || !depthTexture.isValid()) {
            return null;
        }
        return depthTexture;
    }


    /**
     * Returns null for unmanaged pages, whatever the field holds.
     */
    @Nullable
    public ManagedTexture getManagedColorTexture() {
        if (!managedTextures || managedColorTexture == null || !managedColorTexture.isValid()) {
            return null;
        }
        return managedColorTexture;
    }


    @Nullable
    public ManagedTexture getManagedDepthTexture() {
        if (!managedTextures || managedDepthTexture == null || !managedDepthTexture.isValid()) {
            return null;
        }
        return managedDepthTexture;
    }


    /**
     * Gets the view from the managed texture via method_71659; the result is null whenever
     * getManagedColorTexture is null.
     */
    @Nullable
    public GpuTextureView getManagedColorView() {
        ManagedTexture managed = getManagedColorTexture();
        return managed != null ? managed.method_71659() : null;
    }


    @Nullable
    public GpuTextureView getManagedDepthView() {
        ManagedTexture managed = getManagedDepthTexture();
        return managed != null ? managed.method_71659() : null;
    }

    // Redirects Minecraft's output to this page's managed textures, saving the previous overrides
    public boolean bindForMinecraft() {
        // Binding does not nest. A second bind before unbind is rejected, because it would
        // overwrite the first saved overrides and make unbind restore this page's own views.
        if (bound) {
            VALIDATION_LOGGER.reportInvalidState(
                    "AtlasPage {} is already bound for Minecraft rendering - call unbind first",
                    pageName);
            return false;
        }

        // Both managed textures must exist and still be valid before RenderSystem is touched, so a
        // refused bind leaves the overrides as they were.
        if (!managedTextures || managedColorTexture == null || managedDepthTexture == null) {
            LOGGER.warn("Cannot bind {} for Minecraft rendering - managed textures not enabled or invalid", pageName);
            return false;
        }

        if (!managedColorTexture.isValid() || !managedDepthTexture.isValid()) {
            LOGGER.warn("Cannot bind {} for Minecraft rendering - managed textures deallocated", pageName);
            return false;
        }

        // The save happens before the overwrite, and unbindForMinecraft writes these exact values
        // back, null included.
        savedColorOverride = RenderSystem.outputColorTextureOverride;
        savedDepthOverride = RenderSystem.outputDepthTextureOverride;

        RenderSystem.outputColorTextureOverride = managedColorTexture.method_71659();
        RenderSystem.outputDepthTextureOverride = managedDepthTexture.method_71659();

        bound = true;
        return true;
    }


    /**
     * Restores the saved overrides and clears the saved copies. Calling it when not bound only
     * reports and changes nothing.
     */
    public void unbindForMinecraft() {
        if (!bound) {
            VALIDATION_LOGGER.reportInvalidState("AtlasPage {} is not bound for Minecraft rendering", pageName);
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


    public boolean isManaged() {
        return managedTextures;
    }


    public int getIndex() {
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


    public int getUsedSlots() {
        return usedSlots;
    }


    public int getTotalSlots() {
        return totalSlots;
    }


    /**
     * With zero slots a page is full from the start.
     */
    public boolean isFull() {
        return usedSlots >= totalSlots;
    }


    public boolean hasFreeSlots() {
        return usedSlots < totalSlots;
    }


    /**
     * With zero total slots this is 0/0 in float arithmetic, which gives NaN.
     */
    public float getUsageRatio() {
        return (float) usedSlots / totalSlots;
    }


    /**
     * Uses the same test as the ensureCreated fast path, without creating anything.
     */
    public boolean isReady() {
        return resourcesCreated && isValid();
    }

    /**
     * Order matters here. The RenderSystem overrides are restored first so they never keep
     * pointing at managed textures that are about to close. The managed imports then go before the
     * framebuffer and the raw textures they were built from. Each close is wrapped separately so
     * one failure still lets the rest close, and every field is nulled either way.
     */
    private void releaseResources() {
        resourcesCreated = false;

        if (bound) {
            LOGGER.warn("{}: Page was still bound for Minecraft rendering during close - unbinding", pageName);
            unbindForMinecraft();
        }

        releaseManagedTextures();

        if (framebuffer != null) {
            try {
                framebuffer.close();
            } catch (Exception e) {
                LOGGER.warn("Error closing framebuffer for {}", pageName, e);
            }
            framebuffer = null;
        }

        if (colorTexture != null) {
            try {
                colorTexture.close();
            } catch (Exception e) {
                LOGGER.warn("Error closing color texture for {}", pageName, e);
            }
            colorTexture = null;
        }

        if (depthTexture != null) {
            try {
                depthTexture.close();
            } catch (Exception e) {
                LOGGER.warn("Error closing depth texture for {}", pageName, e);
            }
            depthTexture = null;
        }
    }

    /**
     * Unregisters each import before closing it.
     */
    private void releaseManagedTextures() {
        if (managedColorTexture != null) {
            try {
                managedColorTexture.unregister();
                managedColorTexture.close();
            } catch (Exception e) {
                LOGGER.warn("Error closing managed color texture for {}", pageName, e);
            }
            managedColorTexture = null;
        }

        if (managedDepthTexture != null) {
            try {
                managedDepthTexture.unregister();
                managedDepthTexture.close();
            } catch (Exception e) {
                LOGGER.warn("Error closing managed depth texture for {}", pageName, e);
            }
            managedDepthTexture = null;
        }
    }

    /**
     * Frees all GPU objects and forgets every slot allocation, so AtlasSlot values handed out
     * earlier no longer reserve anything. The grid geometry stays, and ensureCreated can build the
     * resources again.
     */
    @Override
    public void close() {
        LOGGER.debug("Closing {}", pageName);
        releaseResources();
        slotUsage.clear();
        usedSlots = 0;
        nextFreeHint = 0;
    }

    @Override
    public String toString() {
        return "AtlasPage{" +
                "name='" + pageName + '\'' +
                ", size=" + width + "x" + height +
                ", slots=" + usedSlots + "/" + totalSlots +
                ", valid=" + isReady() +
                '}';
    }
}
