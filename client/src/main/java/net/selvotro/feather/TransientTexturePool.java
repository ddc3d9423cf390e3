package net.selvotro.feather;

import gg.telvavio.profiling.agent.api.profiling.ProfileClass;
import gg.telvavio.profiling.agent.api.profiling.ProfileMethod;

import it.unimi.dsi.fastutil.objects.Object2ObjectArrayMap;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

/**
 * Pools transient textures by descriptor so released textures can be reused
 * instead of allocating new ones.
 */
@ProfileClass
public class TransientTexturePool implements AutoCloseable {
    static final FeatherAssert log = Assertions.forName("FTransientTexturesPool");

    final ValueHandler lifetimeManager;
    final long lifetimeMs;

    /**
     * One pool per texture descriptor.
     */
    private final Map<TextureDesc, TexturePool> pools = new Object2ObjectArrayMap<>();

    public TransientTexturePool(ValueHandler lifetimeManager, long lifetimeMs) {
        this.lifetimeManager = lifetimeManager;
        this.lifetimeMs = lifetimeMs;
    }

    @Override
    public void close() {
        pools.values().forEach(TexturePool::close);
    }

    /**
     * Acquires a transient texture for the descriptor.
     * <p>
     * If a texture with the same descriptor exists and is available, it will be reused.
     * Otherwise, a new texture will be allocated.
     * </p>
     *
     * @param descriptor the texture descriptor
     * @return a transient texture
     */
    @ProfileMethod
    public RhiTexture acquire(TextureDesc descriptor) {
        // The key is the caller's descriptor, even when the pool builds textures from an adjusted
        // one.
        var pool = pools.computeIfAbsent(descriptor, key -> new TexturePool(key));
        return pool.createOrReuse();
    }

    /**
     * Releases a transient texture back to the pool.
     */
    @ProfileMethod
    public void release(RhiTexture texture) {
        var descriptor = texture.getDescriptor();
        var pool = this.pools.get(descriptor);
        if (pool == null) {
            // The texture may carry the pool's adjusted descriptor rather than the caller's key.
            for (var candidate : this.pools.values()) {
                if (candidate.descriptor.equals(descriptor)) {
                    pool = candidate;
                    break;
                }
            }
        }
        // A texture whose descriptor has no pool is reported and otherwise ignored.
        if (pool == null) {
            log.that(false, "release called for texture not from this pool: {}", texture);
            return;
        }

        pool.release(texture);
    }

    /**
     * Closes all textures that are currently available in the pools.
     */
    public void releaseUnused() {
        this.pools.values().forEach(TexturePool::releaseUnused);
    }

    /**
     * Textures of a single descriptor, each tracked with its availability.
     */
    class TexturePool implements AutoCloseable {
        private final TextureDesc descriptor;
        private final List<PooledEntry> entries;

        private int textureCounter;

        public TexturePool(TextureDesc descriptor) {
            this.entries = new ArrayList<>();
            this.textureCounter = 0;
            var flags = descriptor.getUsageFlags();
            // A texture used only as a render target is marked transient.
            if (flags.size() == 1 && flags.contains(TextureUsage.RENDER_TARGET)) {
                this.descriptor = descriptor.toBuilder()
                        .addFlag(TextureUsage.TRANSIENT)
                        .build();
            } else {
                this.descriptor = descriptor;
            }
        }

        @Override
        public void close() {
            // Copy this to avoid concurrent modification from reentrantly releasing resources in the lifetime manager.
            var toClose = new ArrayList<>(entries);
            // Cleared before closing, so onTextureClosed callbacks fired during the closes find
            // nothing left to remove.
            this.entries.clear();

            toClose.forEach(pooledEntry -> pooledEntry.resource.close());
        }

        /**
         * Closes all textures of this pool that are currently available.
         */
        void releaseUnused() {
            // Copy this to avoid concurrent modification from reentrantly releasing resources in the lifetime manager.
            var unused = new ArrayList<PooledEntry>();
            for (var entry : entries) {
                if (entry.isAvailable()) {
                    unused.add(entry);
                }
            }

            // Closing can run onTextureClosed, which removes entries. Closing after the loop keeps
            // the list unchanged while it is iterated.
            unused.forEach(pooledEntry -> pooledEntry.resource.close());
        }

        /**
         * Reuses the first available entry in creation order. New textures start unavailable,
         * since they are handed out at once. The counter is per pool, so names are unique only
         * within one descriptor. Example: counter 2 at 256x128 gives
         * "...-2-<dimension>-{256x128}".
         */
        public RhiTexture createOrReuse() {
            // Try to find an available entry
            var emptySlot = findAvailable();
            if (emptySlot.isPresent()) {
                emptySlot.get().setAvailable(false);
                return emptySlot.get().resource.get();
            }

            // No reusable texture found - create new one
            final String name = String.format(Locale.ROOT, "transient-rhi-texture-%s-%s-{%sx%s}",
                    textureCounter,
                    descriptor.getDimension().name().toLowerCase(Locale.ROOT),
                    descriptor.getWidth(),
                    descriptor.getHeight());

            RhiTexture texture = RhiTexture.create(name, this.descriptor);
            var managedTexture = ManagedResource.create(lifetimeManager, name,
                    texture,
                    lifetimeMs, null, this::onTextureClosed, null);

            // The entry holds the managed wrapper, while the raw texture is returned. release
            // matches the two by identity.
            this.entries.add(new PooledEntry(managedTexture, false));

            textureCounter++;

            return texture;
        }

        /**
         * Marks a texture from this pool as available for reuse.
         *
         * @param texture the texture to release
         */
        public void release(RhiTexture texture) {
            PooledEntry found = null;

            // Linear search through the list to find the matching entry
            final int size = entries.size();
            for (int i = 0; i < size; i++) {
                final PooledEntry entry = entries.get(i);
                if (entry.resource.peekResource() == texture) {
                    found = entry;
                    break;
                }
            }

            if (found == null) {
                log.fail("Can't find a released texture?");
                return;
            }

            // A double release is reported, but the entry is still marked available.
            log.that(!found.isAvailable(), "{} is already released", texture);

            found.setAvailable(true);
        }

        private Optional<PooledEntry> findAvailable() {
            // Linear search through the list to find an available entry
            final int size = entries.size();
            for (int i = 0; i < size; i++) {
                final PooledEntry entry = entries.get(i);
                if (entry.isAvailable()) {
                    return Optional.of(entry);
                }
            }

            return Optional.empty();
        }

        /**
         * Called by the lifetime manager: the entry is dropped first, then the texture is closed.
         */
        private void onTextureClosed(RhiTexture texture) {
            entries.removeIf(entry -> entry.resource.peekResource() == texture);
            texture.close();
        }
    }

    /**
     * available is true while the texture is free for reuse.
     */
    static class PooledEntry {
        final ManagedResource<RhiTexture> resource;
        private boolean available;

        public PooledEntry(ManagedResource<RhiTexture> resource, boolean isAvailable) {
            this.resource = resource;
            this.available = isAvailable;
        }

        public void setAvailable(boolean available) {
            this.available = available;
        }

        public boolean isAvailable() {
            return available;
        }
    }

}
