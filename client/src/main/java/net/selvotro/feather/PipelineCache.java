/*
 * Caches built ManagedResource2 pipelines keyed by render pipeline, vertex declaration, attachment
 * formats and blend override, so repeated requests with the same setup share one object. The map
 * is kept in access order and capped at MAX_CACHED_PIPELINES; on overflow the least recently used
 * entry is closed and dropped. A lookup that finds an unavailable entry rebuilds it from the
 * program ShaderManager supplies, and each shader reload closes and clears the whole cache.
 */
package net.selvotro.feather;

import java.io.IOException;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import net.selvotro.feather.rhi.environment.RhiAssert;
import net.selvotro.vendor.com.google.inject.Inject;
import net.selvotro.vendor.com.google.inject.Singleton;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@Singleton
public class PipelineCache {

    private static final RhiAssert LOG = RhiAssert.forName("FRhiPipelineCache");

    public static final int MAX_CACHED_PIPELINES = 256;

    private final ShaderManager shaderManager;
    private final LinkedHashMap<PipelineKey, ManagedResource2> pipelineCache;

    @Inject
    public PipelineCache(final ShaderManager shaderManager) {
        this.shaderManager = shaderManager;

        // Passing true as the third argument orders the map by access, so get() moves an entry to
        // the end and the eldest entry is the least recently used.
        this.pipelineCache = new LinkedHashMap<PipelineKey, ManagedResource2>(64, 0.75F, true) {
            @Override
            protected boolean removeEldestEntry(final Map.Entry<PipelineKey, ManagedResource2> eldest) {
                // Checked after each put: the 257th distinct key closes and evicts whichever entry
                // was used longest ago, holding the size at 256.
                if (this.size() > MAX_CACHED_PIPELINES) {
                    eldest.getValue().close();
                    return true;
                }
                return false;
            }
        };

        // A shader reload closes all pipelines, since they were built from the programs in use
        // before it.
        shaderManager.addReloadListener(this::invalidatePipelines);
    }

    public int size() {
        return this.pipelineCache.size();
    }

    /**
     * Uses no vertex declaration, no blend override and an empty color list, which
     * buildPipelineDescriptor turns into one RGBA8_UNORM attachment.
     */
    public @NotNull ManagedResource2 getDefaultPipeline(final @NotNull RenderPipeline3 pipeline) throws ShaderCompileException, IOException {
        return this.getOrCreatePipeline(pipeline, null, Collections.emptyList(), null, null);
    }

    public @NotNull ManagedResource2 getOrCreatePipeline(final @NotNull RenderPipeline3 pipeline, final @Nullable VertexBufferBase vertexDeclaration) throws ShaderCompileException, IOException {
        return this.getOrCreatePipeline(pipeline, vertexDeclaration, Collections.emptyList(), null, null);
    }

    public @NotNull ManagedResource2 getOrCreatePipeline(final @NotNull RenderPipeline3 pipeline, final @Nullable VertexBufferBase vertexDeclaration, final @NotNull List<TextureFormat2> colorFormats,
                                                          final @Nullable TextureFormat2 depthFormat) throws ShaderCompileException, IOException {
        return this.getOrCreatePipeline(pipeline, vertexDeclaration, colorFormats, depthFormat, null);
    }

    public @NotNull ManagedResource2 getOrCreatePipeline(final @NotNull RenderPipeline3 pipeline, @Nullable VertexBufferBase vertexDeclaration, final @NotNull List<TextureFormat2> colorFormats,
                                                          final @Nullable TextureFormat2 depthFormat, final @Nullable BlendState blendStateOverride) throws ShaderCompileException, IOException {
        // An invalid declaration is logged and dropped before the key is built, so the pipeline is
        // cached and built as if none were given.
        if (vertexDeclaration != null && !vertexDeclaration.isValid()) {
            LOG.fail("Vertex declaration was invalid", vertexDeclaration);
            vertexDeclaration = null;
        }

        final PipelineKey key = new PipelineKey(pipeline, vertexDeclaration, colorFormats, depthFormat, blendStateOverride);
        final ManagedResource2 cached = this.pipelineCache.get(key);

        // A cached entry that is no longer available is rebuilt, and the put below replaces it
        // under the same key.
        if (cached != null) {
            if (cached.isAvailable()) {
                return cached;
            }
            LOG.fail("Cached pipeline {} was invalid, recreating", key);
        }

        final TextureSource shaderProgram = this.shaderManager.getBuiltProgram(pipeline.shaderProgramDesc);
        final PipelineDesc desc = buildPipelineDescriptor(pipeline, vertexDeclaration, shaderProgram,
                colorFormats, depthFormat, blendStateOverride);

        // The key's toString() names the resource. When create() returns null the failure goes to
        // LOG.throwIllegalState and nothing is cached.
        final ManagedResource2 built = ManagedResource2.create(key.toString(), desc);
        if (built == null) {
            return (ManagedResource2) LOG.throwIllegalState("Failed to create pipeline {}", key);
        }

        // This put can trigger removeEldestEntry, so adding one pipeline may close another.
        this.pipelineCache.put(key, built);
        return built;
    }

    /**
     * Closes every cached pipeline before clearing the map, so the next lookup for any key builds
     * a new one.
     */
    public void invalidatePipelines() {
        for (final ManagedResource2 p : this.pipelineCache.values()) {
            p.close();
        }
        this.pipelineCache.clear();
    }

    /**
     * Copies the pipeline's fixed state into a builder named after its shader program description,
     * then adds the attachments.
     */
    private static PipelineDesc buildPipelineDescriptor(final RenderPipeline3 pipeline, final @Nullable VertexBufferBase vertexDeclaration,
                                                        final TextureSource shaderProgram,
                                                        final List<TextureFormat2> colorFormats, final @Nullable TextureFormat2 depthFormat,
                                                        final @Nullable BlendState blendStateOverride) {
        final String name = pipeline.shaderProgramDesc.toString();
        final PipelineDesc.Builder builder = PipelineDesc.builderFor(name)
                .setShaderProgram(shaderProgram)
                .setVertexDeclaration(vertexDeclaration)
                .setPrimitiveType(pipeline.primitiveType)
                .setRasterizationState(pipeline.rasterizationState)
                .setDepthState(pipeline.depthState)
                .setStencilState(pipeline.stencilState)
                .setColorBlendState(pipeline.colorBlendState);

        // No color formats means one RGBA8_UNORM attachment; otherwise one attachment per format,
        // in list order.
        if (colorFormats.isEmpty()) {
            builder.addColorAttachment(TextureFormat2.RGBA8_UNORM);
        } else {
            for (final TextureFormat2 fmt : colorFormats) {
                builder.addColorAttachment(fmt);
            }
        }

        // An explicit depth format wins; failing that, a pipeline with a depth state gets
        // DEPTH32F; with neither, no depth attachment is added.
        final TextureFormat2 resolvedDepth = depthFormat != null
                ? depthFormat
                : (pipeline.depthState != null ? TextureFormat2.DEPTH32F : null);
        if (resolvedDepth != null) {
            builder.setDepthAttachment(resolvedDepth);
        }

        // Replaces the color blend state set above with the pipeline's own state passed through
        // withFilter(blendStateOverride).
        if (blendStateOverride != null) {
            builder.setColorBlendState(pipeline.colorBlendState.withFilter(blendStateOverride));
        }

        return builder.build();
    }

    /**
     * Vertex declarations match by identity and depth formats by ==, so two equal-looking
     * declaration objects get separate entries; the pipeline, the color list and the blend
     * override compare with equals(), so color formats must match in order.
     */
    static final class PipelineKey {
        private final RenderPipeline3 pipeline;
        private final @Nullable VertexBufferBase vertexDeclaration;
        private final List<TextureFormat2> colorFormats;
        private final @Nullable TextureFormat2 depthFormat;
        private final @Nullable BlendState blendOverride;
        /**
         * Computed once from the parts equals() checks, with identityHashCode for the declaration
         * to agree with its == test. The color list is stored as passed, so it must not change
         * after the key is built, or the stored hash no longer matches.
         */
        private final int hash;

        PipelineKey(final RenderPipeline3 pipeline, final @Nullable VertexBufferBase vertexDeclaration,
                     final List<TextureFormat2> colorFormats, final @Nullable TextureFormat2 depthFormat,
                     final @Nullable BlendState blendOverride) {
            this.pipeline = pipeline;
            this.vertexDeclaration = vertexDeclaration;
            this.colorFormats = colorFormats;
            this.depthFormat = depthFormat;
            this.blendOverride = blendOverride;
            this.hash = Objects.hash(pipeline.hashCode(), System.identityHashCode(vertexDeclaration),
                    colorFormats, depthFormat, blendOverride);
        }

        @Override
        public boolean equals(final Object obj) {
            if (this == obj) return true;
            if (!(obj instanceof PipelineKey other)) return false;
            return this.vertexDeclaration == other.vertexDeclaration
                    && this.depthFormat == other.depthFormat
                    && this.colorFormats.equals(other.colorFormats)
                    && this.pipeline.equals(other.pipeline)
                    && Objects.equals(this.blendOverride, other.blendOverride);
        }

        @Override
        public int hashCode() {
            return this.hash;
        }

        /**
         * Serves as the pipeline's resource name and in log messages; prints "none" when there is
         * no declaration and only marks that a blend override is present.
         */
        @Override
        public String toString() {
            return "Pipeline{" + this.pipeline.shaderProgramDesc
                    + ", decl=" + (this.vertexDeclaration != null ? this.vertexDeclaration.getName() : "none")
                    + ", color=" + this.colorFormats
                    + ", depth=" + this.depthFormat
                    + (this.blendOverride != null ? ", blendOverride" : "") + "}";
        }
    }
}
