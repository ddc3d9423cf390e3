/*
 * Recycles GPU textures per descriptor. acquire looks up or creates a TexturePool for the
 * descriptor; that pool hands out its first entry marked available, or creates and registers a new
 * texture. release finds the pool again through the texture's own descriptor and marks the entry
 * available, so a texture can only be released while its descriptor still maps to that pool. When
 * the ResourceManager disposes a texture, destroyTexture drops the entry and closes the texture.
 */
package net.selvotro.feather;

import it.unimi.dsi.fastutil.objects.Object2ObjectArrayMap;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

/**
 * Pool for transient textures keyed by {@link RhiTextureDesc}. When a texture is acquired, a
 * pooled texture of matching descriptor is returned if one is available, otherwise a new one is
 * allocated. Textures are registered with an idle timeout of {@code idleTimeoutMs}.
 */
@FeatureFlag
public class TransientTexturePool implements AutoCloseable {
    static final NamedPreconditions LOGGER =
            Assertions.assertThat("FTransientTexturesPool");
    final ResourceManager device;
    final long idleTimeoutMs;
    /**
     * Descriptors that are equal as map keys share one TexturePool; the array-backed map scans its
     * keys linearly.
     */
    private final Map<RhiTextureDesc, TexturePool> pools = new Object2ObjectArrayMap<>();

    public TransientTexturePool(ResourceManager device, long idleTimeoutMs) {
        this.device = device;
        this.idleTimeoutMs = idleTimeoutMs;
    }

    @Override
    public void close() {
        for (final var entry : pools.values()) {
            entry.close();
        }
    }

    /** Acquires a transient texture for the given descriptor, reusing a pooled one if available. */
    @MethodMarker
    public GlTexture acquire(RhiTextureDesc descriptor) {
        return this.pools.computeIfAbsent(descriptor, TexturePool::new).acquireTexture();
    }

    /** Returns a transient texture to the pool, marking it available for reuse. */
    @MethodMarker
    public void release(GlTexture texture) {
        final var descriptor = texture.getDesc();
        final var pool = this.pools.get(descriptor);
        // A texture whose descriptor has no pool is reported through checkArgument and otherwise
        // ignored.
        if (pool == null) {
            LOGGER.checkArgument(false, "release called for texture not from this pool: {}", texture);
            return;
        }
        pool.releaseTexture(texture);
    }

    /**
     * Inner class, so each pool reads the outer device and idleTimeoutMs when it registers
     * textures.
     */
    class TexturePool implements AutoCloseable {
        private final RhiTextureDesc descriptor;
        private final List<PooledTexture> entries = new ArrayList<>();
        /**
         * Only ever increases, so each texture this pool creates gets a distinct name, even after
         * earlier ones are destroyed.
         */
        private int nextId = 0;

        public TexturePool(RhiTextureDesc descriptor) {
            this.descriptor = descriptor;
        }

        @Override
        public void close() {
            // Handles are closed from a copy after the list is cleared, so any removal from
            // entries while a handle closes does not disturb the loop.
            final var handles = new ArrayList<>(this.entries);
            this.entries.clear();

            for (final var entry : handles) {
                entry.handle.close();
            }
        }

        public GlTexture acquireTexture() {
            final var handleCandidate = this.findAvailable();
            if (handleCandidate.isPresent()) {
                // Marked in use before being returned; the reused texture is not cleared here.
                handleCandidate.get().setAvailable(false);
                return handleCandidate.get().handle.get();
            }

            // Example: nextId 0 with a 256x128 descriptor yields
            // transient-rhi-texture-0-<type>-{256x128}, with the type name lowercased.
            final var desc = String.format(Locale.ROOT, "transient-rhi-texture-%s-%s-{%sx%s}", nextId, this.descriptor.getType().name().toLowerCase(Locale.ROOT), this.descriptor.getWidth(), this.descriptor.getHeight());
            final var texture = GlTexture.create(desc, this.descriptor, TextureFilter.NEAREST_CLAMP_TO_EDGE);

            ManagedResource<GlTexture> handle = ManagedResource.createAndRegister(device, desc, texture, idleTimeoutMs, null, this::destroyTexture, null);
            // New entries start unavailable because the texture goes straight to the caller.
            this.entries.add(new PooledTexture(handle, false));
            this.nextId++;
            return texture;
        }

        public void releaseTexture(GlTexture texture) {
            // Matches by identity against each handle's current resource.
            final var handleCandidate = this.entries.stream()
                    .filter(e -> e.handle.getResourceOrNull() == texture)
                    .findFirst();

            if (!handleCandidate.isPresent()) {
                LOGGER.log("Can't find a released texture?");
                return;
            }

            // A second release of the same texture is reported through checkArgument.
            LOGGER.checkArgument(!handleCandidate.get().isAvailable(), "{} is already released", texture);
            handleCandidate.get().setAvailable(true);
        }

        private Optional<PooledTexture> findAvailable() {
            return this.entries.stream().filter(PooledTexture::isAvailable).findFirst();
        }

        private void destroyTexture(GlTexture t) {
            // Runs as the dispose callback and removes the entry, so findAvailable cannot hand out
            // a closed texture.
            this.entries.removeIf(e -> e.handle.getResourceOrNull() == t);
            t.close();
        }
    }

    static class PooledTexture {
        final ManagedResource<GlTexture> handle;
        private boolean available;

        public PooledTexture(ManagedResource<GlTexture> handle, boolean available) {
            this.handle = handle;
            this.available = available;
        }

        public void setAvailable(boolean available) {
            this.available = available;
        }

        public boolean isAvailable() {
            return this.available;
        }
    }
}
