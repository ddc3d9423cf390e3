/*
 * Hands out GL framebuffers that are reused by the identity of their attached textures. Each
 * acquire builds a key from the color and depth texture IDs and reuses the pooled framebuffer when
 * one matches; otherwise it creates a framebuffer and registers it with the ResourceManager under
 * an idle timeout. Both paths run bindAttachments with the textures passed in that call. When the
 * ResourceManager disposes a framebuffer, disposeFramebuffer drops it from the map, and close
 * closes every entry still pooled. The lookup key, the draw-buffer array and the single-color
 * array are shared scratch state, so acquire calls must not overlap.
 */
package net.selvotro.feather;

import static org.lwjgl.opengl.GL11.GL_NONE;
import static org.lwjgl.opengl.GL30.GL_COLOR_ATTACHMENT0;

import it.unimi.dsi.fastutil.objects.Object2ObjectArrayMap;

import java.util.Map;
import java.util.Objects;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;

import org.jetbrains.annotations.Nullable;

/**
 * Object pool for {@link GlFramebuffer} instances, keyed by attachment texture IDs.
 *
 * <p>Framebuffers are pooled by their color and depth attachment textures. When a pass requests
 * a framebuffer with textures that match an existing pooled entry, the existing framebuffer is
 * reused. Otherwise a new framebuffer is allocated with {@link ManagedResource} tracking and a
 * 5-second idle timeout.
 */
@FeatureFlag
@Singleton
public class FramebufferPool implements AutoCloseable {
    private static final NamedPreconditions LOGGER =
            Assertions.assertThat("FramebufferPool");
    /**
     * Milliseconds passed to the ResourceManager as the idle timeout of each framebuffer this pool
     * registers.
     */
    private static final long IDLE_TIMEOUT_MS = 5000;
    /**
     * Index i maps color slot i to its attachment point; the length of 8 is the upper bound for
     * colorAttachmentCount.
     */
    private static final FramebufferAttachment[] COLOR_ATTACHMENTS = {
            FramebufferAttachment.COLOR0,
            FramebufferAttachment.COLOR1,
            FramebufferAttachment.COLOR2,
            FramebufferAttachment.COLOR3,
            FramebufferAttachment.COLOR4,
            FramebufferAttachment.COLOR5,
            FramebufferAttachment.COLOR6,
            FramebufferAttachment.COLOR7,
    };

    private final ResourceManager device;
    /**
     * Scratch array handed to setDrawBuffers, one entry per color slot, fully rewritten by every
     * bindAttachments call that has colors.
     */
    private final int[] drawBuffers = new int[8];
    /**
     * Reused one-element wrapper, so acquireWithDepth does not allocate an array per call.
     */
    private final GlTexture[] singleColorArray = new GlTexture[1];

    /**
     * Overwritten on every acquire and used only for the map lookup; map entries keep their own
     * key instances.
     */
    private final FramebufferKey lookupKey = new FramebufferKey();
    /**
     * Array-backed map, so a lookup scans its entries linearly with FramebufferKey.equals.
     */
    private final Map<FramebufferKey, ManagedResource<GlFramebuffer>> pool = new Object2ObjectArrayMap<>();

    @Inject
    public FramebufferPool(ResourceManager device) {
        this.device = device;
    }

    @Override
    public void close() {
        for (final var resource : pool.values()) {
            resource.close();
        }
    }

    /**
     * Returns a pooled framebuffer matching the given color and depth textures, creating
     * and registering a new one if no match exists.
     */
    @MethodMarker
    public GlFramebuffer acquireWithDepth(
            String name, @Nullable GlTexture colorTexture, @Nullable GlTexture depthTexture) {
        // With no color texture, colors stays null and the count is 0, leaving depthTexture as the
        // only possible attachment.
        GlTexture[] colors = null;
        if (colorTexture != null) {
            singleColorArray[0] = colorTexture;
            colors = singleColorArray;
        }
        final var colorAttachmentCount = colorTexture != null ? 1 : 0;
        return acquireWithAttachments(name, colors, colorAttachmentCount, depthTexture);
    }

    public GlFramebuffer acquireWithAttachments(String name,
                                                @Nullable GlTexture[] colorTextures, int colorAttachmentCount,
                                                @Nullable GlTexture depthTexture) {
        // Out-of-range counts are logged and clamped rather than rejected: -3 becomes 0, 12
        // becomes 8, and a count of 4 with a two-element array becomes 2.
        if (colorAttachmentCount < 0) {
            LOGGER.logFormat("colorAttachmentCount cannot be negative: {}", colorAttachmentCount);
            colorAttachmentCount = 0;
        }

        if (colorAttachmentCount > COLOR_ATTACHMENTS.length) {
            LOGGER.logFormat("colorAttachmentCount exceeds maximum: {}", colorAttachmentCount);
            colorAttachmentCount = COLOR_ATTACHMENTS.length;
        }

        if (colorAttachmentCount > 0 && colorTextures != null && colorTextures.length < colorAttachmentCount) {
            LOGGER.logFormat("colorTextures array too small: {} < {}", colorTextures.length, colorAttachmentCount);
            colorAttachmentCount = colorTextures.length;
        }

        // A call passes only if some color slot within the count is non-null or a depth texture is
        // given; an array of nulls with no depth is rejected.
        final boolean hasAttachments = (colorAttachmentCount > 0 && colorTextures != null && hasAttachments(colorTextures, colorAttachmentCount)) || depthTexture != null;
        if (!hasAttachments) {
            LOGGER.throwIllegalArgument("At least one attachment must be provided");
        }

        lookupKey.set(colorTextures, colorAttachmentCount, depthTexture);

        final var entry = pool.get(lookupKey);

        if (entry != null) {
            final var framebuffer = entry.getResource();
            // A pool hit still rebinds attachments and draw buffers, then renames the entry to the
            // latest requester.
            applyAttachments(framebuffer, colorTextures, colorAttachmentCount, depthTexture);
            entry.setName(name);
            return framebuffer;
        }

        // A new key is stored because lookupKey is overwritten by the next acquire, which would
        // alter an entry already in the map.
        final var createKey = new FramebufferKey(colorTextures, colorAttachmentCount, depthTexture);
        final var resource = createFramebuffer(name, createKey);
        pool.put(createKey, resource);
        resource.setName(name);
        return resource.getResource();
    }

    private ManagedResource<GlFramebuffer> createFramebuffer(String name, FramebufferKey key) {
        final var framebuffer = GlRhiDevice.getInstance2().createFramebuffer(name);

        // Attachments are bound before the framebuffer is registered and returned.
        bindAttachments(framebuffer, key.colorTextures, key.colorCount, key.depthTexture);

        // disposeFramebuffer is registered as the dispose callback, which keeps the map in step
        // with resources the manager disposes.
        return ManagedResource.createAndRegister(device, name, framebuffer, IDLE_TIMEOUT_MS, null, this::disposeFramebuffer, null);
    }

    private void applyAttachments(
            GlFramebuffer framebuffer,
            @Nullable GlTexture[] colorTextures, int colorAttachmentCount,
            @Nullable GlTexture depthTexture) {
        bindAttachments(framebuffer, colorTextures, colorAttachmentCount, depthTexture);
    }

    private void bindAttachments(
            GlFramebuffer framebuffer,
            @Nullable GlTexture[] colorTextures, int colorAttachmentCount,
            @Nullable GlTexture depthTexture) {
        if (colorAttachmentCount > 0 && colorTextures != null) {
            // Bounded by the count, the array length and the 8 slots, so neither colorTextures nor
            // drawBuffers is indexed past its end.
            final int maxAttachments = Math.min(colorAttachmentCount, Math.min(colorTextures.length, COLOR_ATTACHMENTS.length));
            for (int i = 0; i < maxAttachments; i++) {
                final var texture = colorTextures[i];
                if (texture != null) {
                    framebuffer.attachTexture(
                            NestedStateManager.instance,
                            COLOR_ATTACHMENTS[i],
                            (GlRhiTexture) texture,
                            0
                    );
                    // Example: textures [A, null] with count 2 attach A to COLOR0, detach COLOR1,
                    // and leave drawBuffers as COLOR_ATTACHMENT0 followed by seven GL_NONE
                    // entries.
                    drawBuffers[i] = GL_COLOR_ATTACHMENT0 + i;
                } else {
                    framebuffer.detachAttachment(NestedStateManager.instance, COLOR_ATTACHMENTS[i]);
                    drawBuffers[i] = GL_NONE;
                }
            }
            // Slots past the count are set to GL_NONE, so values left by an earlier call with more
            // colors do not carry over in the shared array.
            for (int i = maxAttachments; i < drawBuffers.length; i++) {
                drawBuffers[i] = GL_NONE;
            }
            framebuffer.setDrawBuffers(NestedStateManager.instance, drawBuffers);
        } else {
            // With no color attachments, both the read and draw buffers are set to GL_NONE, so
            // only the depth attachment is used.
            framebuffer.setReadBuffer(NestedStateManager.instance, GL_NONE);
            framebuffer.setDrawBuffer(NestedStateManager.instance, GL_NONE);
        }

        if (depthTexture != null) {
            // A depth format with stencil is attached at the combined depth-stencil point;
            // otherwise at depth only.
            final var depthAttachment = depthTexture.getDesc().getFormat().hasStencil()
                    ? FramebufferAttachment.DEPTH_STENCIL
                    : FramebufferAttachment.DEPTH;

            framebuffer.attachTexture(
                    NestedStateManager.instance,
                    depthAttachment,
                    (GlRhiTexture) depthTexture,
                    0
            );
        }
    }

    private static boolean hasAttachments(@Nullable GlTexture[] colorTextures, int colorAttachmentCount) {
        if (colorTextures == null) return false;

        final int maxAttachments = Math.min(colorAttachmentCount, colorTextures.length);
        for (int i = 0; i < maxAttachments; i++) {
            if (colorTextures[i] != null) {
                return true;
            }
        }
        return false;
    }

    private void disposeFramebuffer(GlFramebuffer framebuffer) {
        // Matches on each entry's current resource with equals and removes every entry holding
        // this framebuffer before closing it.
        pool.entrySet().removeIf(entry -> {
            final var resourceOrNull = entry.getValue().getResourceOrNull();
            return Objects.equals(resourceOrNull, framebuffer);
        });
        framebuffer.close();
    }

    /**
     * Framebuffer lookup key composed of the attachment texture IDs. Holds an 8-element color ID
     * array and is reused by {@link #lookupKey} for lookups.
     */
    static class FramebufferKey {
        /**
         * The array is kept by reference and read only by createFramebuffer; equals and hashCode
         * use colorIds and depthId instead.
         */
        @Nullable GlTexture[] colorTextures;
        int colorCount;
        @Nullable GlTexture depthTexture;

        private final int[] colorIds = new int[8];
        private int depthId;

        public FramebufferKey() {
        }

        public FramebufferKey(@Nullable GlTexture[] colorTextures, int colorAttachmentCount,
                              @Nullable GlTexture depthTexture) {
            set(colorTextures, colorAttachmentCount, depthTexture);
        }

        public void set(@Nullable GlTexture[] colorTextures, int colorAttachmentCount,
                        @Nullable GlTexture depthTexture) {
            this.colorTextures = colorTextures;
            // Capped at 8 to fit colorIds; null slots and slots beyond the array's length are
            // recorded as ID 0.
            this.colorCount = Math.min(colorAttachmentCount, colorIds.length);
            this.depthTexture = depthTexture;

            final int maxColors = colorTextures != null ? Math.min(colorCount, colorTextures.length) : 0;
            for (int i = 0; i < maxColors; i++) {
                colorIds[i] = colorTextures[i] != null ? ((GlRhiTexture) colorTextures[i]).getId() : 0;
            }
            for (int i = maxColors; i < colorCount; i++) {
                colorIds[i] = 0;
            }
            this.depthId = depthTexture != null ? ((GlRhiTexture) depthTexture).getId() : 0;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof FramebufferKey other)) return false;

            // Only the first colorCount IDs are compared, so values left in higher slots by an
            // earlier set never affect equality.
            if (this.colorCount != other.colorCount) return false;
            if (this.depthId != other.depthId) return false;

            for (int i = 0; i < colorCount; i++) {
                if (colorIds[i] != other.colorIds[i]) return false;
            }

            return true;
        }

        @Override
        public int hashCode() {
            // Example: one color with ID 5 and depthId 0 gives 31*1+5 = 36, then 31*36+0 = 1116,
            // then 31*1116+1 = 34597.
            int result = 1;
            for (int i = 0; i < colorCount; i++) {
                result = 31 * result + colorIds[i];
            }
            result = 31 * result + depthId;
            result = 31 * result + colorCount;
            return result;
        }
    }
}
