package net.selvotro.feather;

import static org.lwjgl.opengl.GL11C.GL_NONE;
import static org.lwjgl.opengl.GL30C.GL_COLOR_ATTACHMENT0;

import it.unimi.dsi.fastutil.objects.Object2ObjectOpenHashMap;

import java.util.Arrays;
import java.util.Map;

import net.selvotro.feather.rhi.environment.RhiAssert;

import org.jetbrains.annotations.ApiStatus;
import org.jetbrains.annotations.NotNullByDefault;
import org.jetbrains.annotations.Nullable;

/**
 * Pool of {@link GlFramebuffer} objects of a {@link GlRhiDevice}, keyed by the texture views (and
 * their mip level and layer) attached to them.
 *
 * <p>A request whose attachments match a pooled entry reuses that framebuffer. Otherwise a new one
 * is created through the device, its attachments are set while it is bound (the previous binding
 * is saved and restored through the state snapshot), and it is registered with the lifetime
 * manager as a {@link ManagedResource} that is released after 5 seconds without use.
 */
@ApiStatus.Internal
@NotNullByDefault
public final class FramebufferPool {
    private static final RhiAssert assertion = RhiAssert.forName("FramebufferPool");
    /**
     * Every framebuffer this pool creates is registered with this 5000 ms idle timeout.
     */
    private static final long IDLE_TIMEOUT_MS = 5000;
    /**
     * Layer value of an attachment that covers the whole mip level.
     */
    private static final int ALL_LAYERS = -1;
    private static final Attachment2[] COLOR_ATTACHMENTS = {
            Attachment2.COLOR0,
            Attachment2.COLOR1,
            Attachment2.COLOR2,
            Attachment2.COLOR3,
            Attachment2.COLOR4,
            Attachment2.COLOR5,
            Attachment2.COLOR6,
            Attachment2.COLOR7,
    };

    private final GlRhiDevice device;
    private final GlStateSnapshot stateManager;
    private final ValueHandler lifetimeManager;
    /**
     * Shared scratch array that each bind rewrites in full. Its eight slots line up with
     * COLOR_ATTACHMENTS.
     */
    private final int[] drawBuffers = new int[COLOR_ATTACHMENTS.length];
    private final TextureView2[] singleColorArray = new TextureView2[1];
    /**
     * Reused only to probe the map. Inserted keys are always fresh copies, so a stored key never
     * changes after insertion.
     */
    private final FramebufferKey lookupKey = new FramebufferKey();
    private final Map<FramebufferKey, ManagedResource<GlFramebuffer>> pool = new Object2ObjectOpenHashMap<>();

    /**
     * The device's backends are read on first use, since the device builds them after the pool.
     */
    public FramebufferPool(GlRhiDevice device, GlStateSnapshot stateManager, ValueHandler lifetimeManager) {
        this.device = device;
        this.stateManager = stateManager;
        this.lifetimeManager = lifetimeManager;
    }

    /**
     * Returns a framebuffer with the whole base level of the view attached: as color attachment 0
     * for a color format, otherwise as the depth (or depth-stencil) attachment.
     *
     * @return the framebuffer, or {@code null} if it could not be completed
     */
    @Nullable
    public GlFramebuffer getOrCreateForTexture(String name, TextureView4 view) {
        if (view.getFormatInfo().hasColorAspect()) {
            return this.getOrCreateColorDepth(name, view, null);
        }
        return this.getOrCreateColorDepth(name, null, view);
    }

    /**
     * Returns a framebuffer with one layer of one mip level of the view attached, as color
     * attachment 0 for a color format, otherwise as the depth (or depth-stencil) attachment.
     * Level and layer count from the view's first level and layer.
     *
     * @return the framebuffer, or {@code null} if it could not be completed
     */
    @Nullable
    public GlFramebuffer getOrCreateForTextureLayer(String name, TextureView2 view, int level, int layer) {
        if (view.getFormatInfo().hasColorAspect()) {
            this.singleColorArray[0] = view;
            return this.acquire(name, this.singleColorArray, 1, level, layer, null);
        }
        return this.acquire(name, null, 0, level, layer, view);
    }

    /**
     * Returns a framebuffer with the given color view as attachment 0 and the given depth view as
     * depth attachment; either may be null, not both.
     *
     * @return the framebuffer, or {@code null} if it could not be completed
     */
    @Nullable
    public GlFramebuffer getOrCreateColorDepth(String name, @Nullable TextureView4 color, @Nullable TextureView4 depth) {
        TextureView2[] colors = null;
        int colorCount = 0;
        if (color != null) {
            this.singleColorArray[0] = color;
            colors = this.singleColorArray;
            colorCount = 1;
        }
        return this.acquire(name, colors, colorCount, 0, ALL_LAYERS, depth);
    }

    /**
     * Returns the pooled GL framebuffer for the RHI framebuffer's views, creating it if needed.
     *
     * @return the framebuffer, or {@code null} if its views are no longer usable or it could not
     * be completed
     */
    @Nullable
    public GlFramebuffer getFramebuffer(Framebuffer2 framebuffer) {
        if (!framebuffer.isComplete()) {
            assertion.fail("Framebuffer {} has destroyed attachments", framebuffer.getName());
            return null;
        }
        return this.acquire(framebuffer.getName(), framebuffer.getColorImageViews(), framebuffer.getColorBufferCount(),
                0, ALL_LAYERS, framebuffer.getDepthImageView());
    }

    /**
     * Like {@link #getFramebuffer(Framebuffer2)}, but throws when no GL framebuffer can be had.
     */
    public GlFramebuffer createFramebuffer(Framebuffer2 framebuffer) {
        GlFramebuffer glFramebuffer = this.getFramebuffer(framebuffer);
        if (glFramebuffer == null) {
            throw new IllegalStateException("Could not create framebuffer " + framebuffer.getName());
        }
        return glFramebuffer;
    }

    @Nullable
    private GlFramebuffer acquire(String name, @Nullable TextureView2[] colorViews, int colorCount,
                                  int level, int layer, @Nullable TextureView2 depthView) {
        // The count is clamped to the array and to the eight attachment slots.
        if (colorViews == null) {
            colorCount = 0;
        }
        if (colorCount > COLOR_ATTACHMENTS.length) {
            assertion.fail("colorAttachmentCount exceeds maximum: {}", colorCount);
            colorCount = COLOR_ATTACHMENTS.length;
        }
        if (colorViews != null && colorViews.length < colorCount) {
            colorCount = colorViews.length;
        }
        if (!hasColor(colorViews, colorCount) && depthView == null) {
            assertion.throwIllegalArgument("At least one attachment must be provided");
        }

        this.lookupKey.set(colorViews, colorCount, level, layer, depthView);
        final ManagedResource<GlFramebuffer> entry = this.pool.get(this.lookupKey);
        // On a hit the entry takes this request's name and its idle time starts over. A released
        // entry has already left the map through disposeFramebuffer.
        if (entry != null) {
            entry.setName(name);
            return entry.requireResource();
        }

        final GlFramebuffer framebuffer = this.device.createFramebuffer(name);
        final GlDriver dsa = this.device.getDsaFactory().getPixelBackend();
        final boolean complete;
        // The attach calls of the bind-to-edit backend act on the bound draw framebuffer, so the
        // new framebuffer is bound while they run and the previous binding is restored after.
        dsa.bindFramebuffer(this.stateManager, framebuffer.getResourceId());
        try {
            this.bindAttachments(dsa, framebuffer, colorViews, colorCount, level, layer, depthView);
            complete = framebuffer.isComplete(dsa);
            if (!complete) {
                assertion.fail("Framebuffer {} is incomplete: {}", name, GlFramebuffer.statusToString(framebuffer.getStatus(dsa)));
            }
        } finally {
            dsa.applyStateManager(this.stateManager);
        }

        if (!complete) {
            framebuffer.close();
            return null;
        }

        final FramebufferKey key = this.lookupKey.copy();
        final ManagedResource<GlFramebuffer> resource = ManagedResource.create(
                this.lifetimeManager, name, framebuffer, IDLE_TIMEOUT_MS, null, this::disposeFramebuffer, null);
        this.pool.put(key, resource);
        return framebuffer;
    }

    private void bindAttachments(GlDriver dsa, GlFramebuffer framebuffer,
                                 @Nullable TextureView2[] colorViews, int colorCount,
                                 int level, int layer, @Nullable TextureView2 depthView) {
        if (colorViews != null && colorCount > 0) {
            for (int i = 0; i < colorCount; i++) {
                final TextureView2 view = colorViews[i];
                if (view != null) {
                    attach(dsa, framebuffer, COLOR_ATTACHMENTS[i], view, level, layer);
                    drawBuffers[i] = GL_COLOR_ATTACHMENT0 + i;
                } else {
                    // A null slot is written as GL_NONE, so draw buffer i stays paired with COLOR i.
                    drawBuffers[i] = GL_NONE;
                }
            }
            // Clears trailing slots, since the shared array may hold values from an earlier bind.
            for (int i = colorCount; i < drawBuffers.length; i++) {
                drawBuffers[i] = GL_NONE;
            }
            framebuffer.setDrawBuffers(dsa, drawBuffers);
        } else {
            // With no color attachments, both read and draw buffer are set to GL_NONE.
            framebuffer.setReadBuffer(dsa, GL_NONE);
            framebuffer.setDrawBuffer(dsa, GL_NONE);
        }

        if (depthView != null) {
            final TextureFormat2 format = depthView.getFormatInfo();
            final Attachment2 depthAttachment;
            if (format.hasDepthAspect()) {
                depthAttachment = format.hasStencilAspect() ? Attachment2.DEPTH_STENCIL : Attachment2.DEPTH;
            } else {
                depthAttachment = Attachment2.STENCIL;
            }
            attach(dsa, framebuffer, depthAttachment, depthView, level, layer);
        }
    }

    /**
     * Attaches the view's texture at the view's first level plus level, and at its first layer
     * plus layer unless the whole level is attached. A view of one layer of a layered texture
     * attaches that layer.
     */
    private static void attach(GlDriver dsa, GlFramebuffer framebuffer, Attachment2 attachment,
                               TextureView2 view, int level, int layer) {
        final GlRhiTexture texture = (GlRhiTexture) view.getTexture();
        final SubresourceRange range = view.getSubresource();
        final int mipLevel = range.getBaseMipLevel() + level;
        if (layer == ALL_LAYERS && range.getArrayLayerCount() == 1 && texture.getArrayLayers() > 1) {
            layer = 0;
        }
        if (layer == ALL_LAYERS) {
            framebuffer.attachTexture(dsa, attachment, texture, mipLevel);
        } else {
            framebuffer.attachTextureLayer(dsa, attachment, texture, mipLevel, range.getBaseArrayLayer() + layer);
        }
    }

    private static boolean hasColor(@Nullable TextureView2[] colorViews, int colorCount) {
        if (colorViews == null) return false;
        for (int i = 0; i < colorCount; i++) {
            if (colorViews[i] != null) {
                return true;
            }
        }
        return false;
    }

    private void disposeFramebuffer(GlFramebuffer framebuffer) {
        // Removes every entry holding this framebuffer, then deletes it.
        this.pool.values().removeIf(resource -> resource.peekResource() == framebuffer);
        framebuffer.close();
    }

    /**
     * Lookup key made of the uids of the attached views plus the level and layer. Slots at or
     * beyond colorCount are never compared; a missing view is recorded as uid 0 (uids start at 1).
     */
    static final class FramebufferKey {
        private final long[] colorUids = new long[COLOR_ATTACHMENTS.length];
        private int colorCount;
        private long depthUid;
        private int level;
        private int layer;

        void set(@Nullable TextureView2[] colorViews, int colorCount, int level, int layer,
                 @Nullable TextureView2 depthView) {
            this.colorCount = colorCount;
            for (int i = 0; i < colorCount; i++) {
                final TextureView2 view = colorViews != null ? colorViews[i] : null;
                this.colorUids[i] = view != null ? view.getUid() : 0L;
            }
            this.depthUid = depthView != null ? depthView.getUid() : 0L;
            this.level = level;
            this.layer = layer;
        }

        FramebufferKey copy() {
            final FramebufferKey key = new FramebufferKey();
            System.arraycopy(this.colorUids, 0, key.colorUids, 0, this.colorCount);
            key.colorCount = this.colorCount;
            key.depthUid = this.depthUid;
            key.level = this.level;
            key.layer = this.layer;
            return key;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof FramebufferKey other)) return false;
            return this.colorCount == other.colorCount
                    && this.depthUid == other.depthUid
                    && this.level == other.level
                    && this.layer == other.layer
                    && Arrays.equals(this.colorUids, 0, this.colorCount, other.colorUids, 0, other.colorCount);
        }

        @Override
        public int hashCode() {
            int result = 1;
            for (int i = 0; i < this.colorCount; i++) {
                result = 31 * result + Long.hashCode(this.colorUids[i]);
            }
            result = 31 * result + Long.hashCode(this.depthUid);
            result = 31 * result + this.level;
            result = 31 * result + this.layer;
            return 31 * result + this.colorCount;
        }
    }
}
