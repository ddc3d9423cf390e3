/*
 * Turns texture handles into RhiTexture instances for the three handle kinds that load creates.
 * Transient handles carry a TextureDesc and get a texture from a TransientTexturePool on resolve.
 * Imported handles wrap an existing texture, and external handles ask their ResourceDescriptor on
 * every use. For a transient handle, resolve must come before release, because release returns the
 * texture bound during resolve. resolve, release and describe throw UnsupportedOperationException
 * for any other TextureHandle subtype.
 */
package net.selvotro.feather;

import gg.telvavio.profiling.agent.api.profiling.ProfileClass;
import gg.telvavio.profiling.agent.api.profiling.ProfileMethod;

import java.util.HashMap;
import java.util.Map;

@ProfileClass
public class RenderGraphResourcePool implements ResourceLoader {

    private static final FeatherAssert LOG = Assertions.forName("FRenderGraphResourcePool");
    /**
     * Passed to the transient pool as its lifetime, in milliseconds.
     */
    private static final long LIFETIME_MS = 30_000L;

    private final TransientTexturePool pool;
    /**
     * Lets repeated load calls for the same texture return the identical ImportedHandle until
     * clear is called.
     */
    private final Map<RhiTexture, ImportedHandle> resourceByTexture = new HashMap<>();

    public RenderGraphResourcePool(ValueHandler lifetimeManager) {
        this.pool = new TransientTexturePool(lifetimeManager, LIFETIME_MS);
    }

    /** Releases unused textures held by the transient pool. */
    public void evictExpired() {
        this.pool.releaseUnused();
    }

    /** Clears cached imported handles. */
    public void clear() {
        this.resourceByTexture.clear();
    }

    @ProfileMethod
    public RhiTexture resolve(TextureHandle handle) {
        if (handle instanceof TransientHandle transientHandle) {
            // Every resolve calls acquire again and overwrites the binding. Resolving one
            // transient handle twice therefore leaves only the second result bound.
            var result = this.pool.acquire(transientHandle.descriptor);
            transientHandle.bindTexture(result);
            return result;
        } else if (handle instanceof ImportedHandle importedHandle) {
            return importedHandle.texture;
        } else if (handle instanceof ExternalHandle externalHandle) {
            return externalHandle.provider.getRenderPass();
        } else {
            throw new UnsupportedOperationException("Invalid handle");
        }
    }

    @ProfileMethod
    public void release(TextureHandle handle) {
        if (handle instanceof TransientHandle transientHandle) {
            var texture = transientHandle.getTexture();
            // A transient handle that was never resolved has no texture, so this case is logged
            // and nothing is returned to the pool.
            if (texture == null) {
                LOG.fail("Transient texture reference is null during release for handle: {}", handle.getName());
                return;
            }
            // The binding stays on the handle after release.
            this.pool.release(texture);
        } else if (handle instanceof ImportedHandle) {
            // do nothing
        } else if (handle instanceof ExternalHandle) {
            // do nothing
        } else {
            throw new UnsupportedOperationException("Invalid handle");
        }
    }

    public TextureDesc describe(TextureHandle handle) {
        if (handle instanceof TransientHandle) {
            return ((TransientHandle) handle).descriptor;
        }
        if (handle instanceof ImportedHandle) {
            return ((ImportedHandle) handle).texture.getDescriptor();
        }
        if (handle instanceof ExternalHandle) {
            return ((ExternalHandle) handle).provider.getRenderPass().getDescriptor();
        }
        throw new UnsupportedOperationException("Invalid handle");
    }

    @Override
    public TextureHandle load(String debugName, TextureView2 textureView) {
        if (textureView == null) {
            LOG.throwIllegalArgument("textureView cannot be null");
        }
        var texture = textureView.getTexture();
        // Lookup uses the underlying texture, not the view or debugName. Two views of one texture
        // share a handle, and that handle keeps the first debugName.
        ImportedHandle existing = this.resourceByTexture.get(texture);
        if (existing != null) {
            return existing;
        }
        var result = new ImportedHandle(debugName, texture);
        this.resourceByTexture.put(texture, result);
        return result;
    }


    @Override
    public TextureHandle load(String debugName, TextureDesc desc) {
        // Transient and external handles are not cached, so each call creates a new handle.
        return new TransientHandle(debugName, desc);
    }

    @Override
    public TextureHandle load(ResourceDescriptor provider) {
        return new ExternalHandle(provider);
    }

    static class ImportedHandle extends TextureHandle {

        final String debugName;
        final RhiTexture texture;

        @Override
        public String getName() {
            return this.debugName;
        }

        public ImportedHandle(String debugName, RhiTexture texture) {
            this.debugName = debugName;
            this.texture = texture;
        }
    }

    static class TransientHandle extends TextureHandle {

        final String debugName;
        final TextureDesc descriptor;

        /**
         * Stays null until resolve calls bindTexture, unless the three-argument constructor sets
         * it.
         */
        RhiTexture texture;  // Runtime binding after resolve

        public TransientHandle(String debugName, TextureDesc descriptor) {
            this.debugName = debugName;
            this.descriptor = descriptor;
        }

        @Override
        public String getName() {
            return this.debugName;
        }

        public RhiTexture getTexture() {
            return this.texture;
        }

        public TransientHandle(String debugName, TextureDesc descriptor, RhiTexture reference) {
            this.debugName = debugName;
            this.descriptor = descriptor;
            this.texture = reference;
        }

        public void bindTexture(RhiTexture reference) {
            this.texture = reference;
        }
    }

    static class ExternalHandle extends TextureHandle {

        final ResourceDescriptor provider;

        @Override
        public String getName() {
            return this.provider.getTitle();
        }

        public ExternalHandle(ResourceDescriptor provider) {
            this.provider = provider;
        }
    }
}
