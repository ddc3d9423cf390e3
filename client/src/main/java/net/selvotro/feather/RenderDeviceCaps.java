package net.selvotro.feather;

import java.util.Collection;

import org.lwjgl.opengl.GL33C;
import org.lwjgl.opengl.GL11C;
import org.lwjgl.opengl.GL12C;
import org.lwjgl.opengl.GL13C;
import org.lwjgl.opengl.GL14C;
import org.lwjgl.opengl.GL20C;
import org.lwjgl.opengl.GL30C;
import org.lwjgl.opengl.GL31C;
import org.lwjgl.opengl.GL43C;
import org.lwjgl.opengl.GL44C;
import org.lwjgl.opengl.GL46C;

/**
 * Device capabilities queried from the current OpenGL context.
 *
 */
public final class RenderDeviceCaps
implements DeviceCapabilities {
    /**
     * The maximum supported texture size for 2D images.
     */
    private final int maxImageDimension;

    /**
     * The maximum supported texture size for 2D images backed by unnormalized texture coordinates.
     */
    private final int maxImageDimensionRect;

    /**
     * The maximum supported texture size for 3D images.
     */
    private final int maxImageDimension3D;

    /**
     * The maximum supported texture size for cubemap images.
     */
    private final int maxImageDimensionCube;

    /**
     * The maximum number of layers in an array texture.
     */
    private final int maxImageArrayLayers;

    /**
     * The maximum number of texture image units available across all shader stages combined.
     */
    private final int maxTextureUnits;

    /**
     * The maximum sampler Level-of-Detail (LOD) bias supported by the GPU.
     * Defined as a positive float representing the maximum amount of bias that can be applied to texture LOD.
     */
    private final float maxSamplerLodBias;

    /**
     * The maximum width of a framebuffer's pixel grid.
     */
    private final int maxFramebufferWidth;

    /**
     * The maximum height of a framebuffer's pixel grid.
     */
    private final int maxFramebufferHeight;

    /**
     * The maximum number of color attachments available in a framebuffer.
     */
    private final int maxColorAttachments;

    /**
     * The maximum supported size for a renderbuffer object.
     * This defines the maximum width and height of a renderbuffer attachment in pixels.
     */
    private final int maxRenderbufferSize;

    /**
     * The maximum number of samples supported for multisampled rendering targets.
     * Defines how many samples can be used for anti-aliasing.
     */
    private final int maxSamples;

    /**
     * The maximum number of generic vertex attributes supported per vertex.
     * Determines how many distinct vertex attributes a shader can use.
     */
    private final int maxVertexInputAttributes;

    /**
     * The maximum stride, in bytes, between successive vertex attributes in a vertex buffer.
     * Important for packing or interleaving vertex data.
     */
    private final int maxVertexInputBindingStride;

    /**
     * The maximum number of texture image units available for use in vertex shaders.
     * This limits how many image could be accessed within a vertex shader.
     */
    private final int maxVertexTextureUnits;

    /**
     * The maximum allowed size (in bytes) of a uniform buffer block that can be used within shaders.
     */
    private final int maxUniformBlockSize;

    /**
     * The required alignment, in bytes, for the starting offsets of a uniform buffer binding range.
     * To meet this alignment, the offset must be evenly divisible by the reported value.
     */
    private final long uniformBufferOffsetAlignment;

    /**
     * The maximum number of uniform buffer binding points available for simultaneous use.
     */
    private final int maxUniformBufferBindings;

    /**
     * Indicates whether compute shader stages are supported by the backend.
     */
    private final boolean computeShaderSupported;

    /**
     * Indicates whether the tessellation shader stages (control and evaluation) are supported.
     */
    private final boolean tessellationShaderSupported;

    /**
     * The maximum supported anisotropic filtering level for texture samplers.
     */
    private final float maxSamplerAnisotropy;

    /**
     * Determines whether direct state access is supported.
     * Direct state access is a feature that allows modification of objects without binding them.
     */
    private final boolean dsaSupported;

    /**
     * Indicates whether the buffer storage feature is supported by the backend.
     */
    private final boolean bufferStorageSupported;

    /**
     * Indicates whether the texture storage feature is supported.
     */
    private final boolean textureStorageSupported;

    /**
     * Indicates whether texture views are supported, allowing creation of views into existing textures.
     */
    private final boolean textureViewSupported;

    /**
     * Indicates whether copying between textures using image copy operations is supported.
     */
    private final boolean copyImageSupported;

    /**
     * The version of the API supported by the backend.
     */
    private final int apiVersion;

    /**
     * Builds a snapshot by querying the OpenGL context that is current on the calling thread. GL
     * queries need a current context, so call this only where one is bound. Values are read once
     * and never refreshed, so take a new snapshot if the context changes. Each feature flag is
     * true when either the core version or the matching extension string is present.
     */
    public static RenderDeviceCaps detect() {
        // glVersion is compared below as major times ten plus minor, so 4.3 is 43 and 4.6 is 46.
        // Every version gate in this method relies on that encoding.
        int glVersion = GlLimits.getGlVersion();
        // Only exact string membership is tested. Extension names must match the reported names
        // exactly, including the GL_ prefix.
        Collection<String> extensions = GlLimits.getExtensions();

        // Basic texture limits
        int maxTextureSize = GlLimits.getLimit(GL11C.GL_MAX_TEXTURE_SIZE);
        // The rectangle, 3D, cube and array limits are queried unconditionally, with no version or
        // extension gate.
        int maxRectangleTextureSize = GlLimits.getLimit(GL31C.GL_MAX_RECTANGLE_TEXTURE_SIZE);
        int max3DTextureSize = GlLimits.getLimit(GL12C.GL_MAX_3D_TEXTURE_SIZE);
        int maxCubeMapSize = GlLimits.getLimit(GL13C.GL_MAX_CUBE_MAP_TEXTURE_SIZE);
        int maxArrayLayers = GlLimits.getLimit(GL30C.GL_MAX_ARRAY_TEXTURE_LAYERS);
        int maxTextureUnits = GlLimits.getLimit(GL20C.GL_MAX_COMBINED_TEXTURE_IMAGE_UNITS);
        float maxTextureLodBias = GlLimits.getLimit(GL14C.GL_MAX_TEXTURE_LOD_BIAS);

        // Framebuffer limits (GL 4.3+ framebuffer_no_attachments)
        boolean hasFboSize = glVersion >= 43 || extensions.contains("GL_ARB_framebuffer_no_attachments");
        // Without GL 4.3 or ARB_framebuffer_no_attachments the framebuffer size limits are not
        // queried. Width and height then both fall back to the 2D texture limit, so a 16384
        // texture limit yields a 16384 by 16384 framebuffer limit.
        int maxFboWidth = hasFboSize ? GlLimits.getLimit(GL43C.GL_MAX_FRAMEBUFFER_WIDTH) : maxTextureSize;
        int maxFboHeight = hasFboSize ? GlLimits.getLimit(GL43C.GL_MAX_FRAMEBUFFER_HEIGHT) : maxTextureSize;
        // Color attachment and renderbuffer limits are queried unconditionally, unlike the
        // framebuffer size limits above.
        int maxColorAttachments = GlLimits.getLimit(GL20C.GL_MAX_DRAW_BUFFERS);
        int maxRenderbufferSize = GlLimits.getLimit(GL30C.GL_MAX_RENDERBUFFER_SIZE);
        // The sample count comes from a different query depending on hasFboSize. The fallback path
        // calls GL33C.glGetInteger directly instead of going through GlLimits.
        int maxSamples = hasFboSize ? GlLimits.getLimit(GL43C.GL_MAX_FRAMEBUFFER_SAMPLES) : GL33C.glGetInteger(GL30C.GL_MAX_SAMPLES);

        // Vertex limits
        int maxVertexAttribs = GlLimits.getLimit(GL20C.GL_MAX_VERTEX_ATTRIBS);
        // Below 4.4 the stride limit is not queried, and a fixed 2048 bytes is reported instead.
        int maxVertexStride = glVersion >= 44 ? GlLimits.getLimit(GL44C.GL_MAX_VERTEX_ATTRIB_STRIDE) : 2048;
        // This is a separate limit from maxTextureUnits, which counts all stages combined.
        int maxVertexTextureUnits = GlLimits.getLimit(GL20C.GL_MAX_VERTEX_TEXTURE_IMAGE_UNITS);

        // Uniform buffer limits
        int maxUniformBlockSize = GlLimits.getLimit(GL31C.GL_MAX_UNIFORM_BLOCK_SIZE);
        // Read as int and widened to long by the constructor. Binding offsets must be a multiple
        // of it; with 256, an offset of 300 would need rounding up to 512.
        int uniformBufferAlignment = GlLimits.getLimit(GL31C.GL_UNIFORM_BUFFER_OFFSET_ALIGNMENT);
        int maxUniformBufferBindings = GlLimits.getLimit(GL31C.GL_MAX_UNIFORM_BUFFER_BINDINGS);

        // Programmable stages
        boolean computeShaderSupported = glVersion >= 43;
        // Compute and tessellation support are decided by version alone. No extension string is
        // consulted for either.
        boolean tessellationSupported = glVersion >= 40;

        // Anisotropic filtering
        boolean anisotropicSupported = extensions.contains("GL_EXT_texture_filter_anisotropic")
            || extensions.contains("GL_ARB_texture_filter_anisotropic")
            || glVersion >= 46;
        // 1.0 is reported when no anisotropic extension is listed and the version is below 4.6.
        // Callers can therefore clamp a requested level against this value without a separate
        // support check.
        float maxAnisotropy = anisotropicSupported
            ? GL33C.glGetFloat(GL46C.GL_MAX_TEXTURE_MAX_ANISOTROPY)
            : 1.0f;

        // DSA (GL 4.5 / ARB_direct_state_access)
        boolean dsaSupported = extensions.contains("GL_ARB_direct_state_access") || glVersion >= 45;

        // Buffer storage (GL 4.4 / ARB_buffer_storage)
        boolean bufferStorageSupported = extensions.contains("GL_ARB_buffer_storage") || glVersion >= 44;

        // Texture storage (GL 4.2 / ARB_texture_storage)
        boolean textureStorageSupported = extensions.contains("GL_ARB_texture_storage") || glVersion >= 42;

        // Texture view (GL 4.3 / ARB_texture_view)
        boolean textureViewSupported = extensions.contains("GL_ARB_texture_view") || glVersion >= 43;

        // Copy image (GL 4.3 / ARB_copy_image)
        boolean copyImageSupported = extensions.contains("GL_ARB_copy_image") || glVersion >= 43;

        // Argument order must match the private constructor exactly. Many neighbouring parameters
        // share a type (runs of ints, five trailing booleans), so a swap still compiles.
        return new RenderDeviceCaps(
            maxTextureSize, maxRectangleTextureSize, max3DTextureSize, maxCubeMapSize, maxArrayLayers, maxTextureUnits, maxTextureLodBias,
            maxFboWidth, maxFboHeight, maxColorAttachments, maxRenderbufferSize, maxSamples,
            maxVertexAttribs, maxVertexStride, maxVertexTextureUnits,
            maxUniformBlockSize, uniformBufferAlignment, maxUniformBufferBindings,
            computeShaderSupported, tessellationSupported, maxAnisotropy,
            dsaSupported, bufferStorageSupported, textureStorageSupported, textureViewSupported, copyImageSupported,
            glVersion
        );
    }

    public int getMaxImageDimension2D() {
        return this.maxImageDimension;
    }

    /**
     * Returns the same value as getMaxImageDimension2D; no separate width limit is queried.
     */
    public int getMaxImageWidth() {
        return this.maxImageDimension;
    }

    /**
     * This implementation always reports true and has no disabled state.
     */
    public boolean isEnabled() {
        return true;
    }

    /**
     * Compares every field through its getter. A field added to the class must also be added here,
     * in hashCode and in toString, or equal objects could hash differently.
     */
    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof RenderDeviceCaps)) return false;
        RenderDeviceCaps other = (RenderDeviceCaps) o;
        if (this.getMaxImageDimension() != other.getMaxImageDimension()) return false;
        if (this.getMaxImageDimensionRect() != other.getMaxImageDimensionRect()) return false;
        if (this.getMaxImageDimension3D() != other.getMaxImageDimension3D()) return false;
        if (this.getMaxImageDimensionCube() != other.getMaxImageDimensionCube()) return false;
        if (this.getMaxImageArrayLayers() != other.getMaxImageArrayLayers()) return false;
        if (this.getMaxTextureUnits() != other.getMaxTextureUnits()) return false;
        // Float.compare is used rather than == so that NaN equals NaN and 0.0 differs from -0.0.
        // This matches floatToIntBits in hashCode.
        if (Float.compare(this.getMaxSamplerLodBias(), other.getMaxSamplerLodBias()) != 0) return false;
        if (this.getMaxFramebufferWidth() != other.getMaxFramebufferWidth()) return false;
        if (this.getMaxFramebufferHeight() != other.getMaxFramebufferHeight()) return false;
        if (this.getMaxColorAttachments() != other.getMaxColorAttachments()) return false;
        if (this.getMaxRenderbufferSize() != other.getMaxRenderbufferSize()) return false;
        if (this.getMaxSamples() != other.getMaxSamples()) return false;
        if (this.getMaxVertexInputAttributes() != other.getMaxVertexInputAttributes()) return false;
        if (this.getMaxVertexInputBindingStride() != other.getMaxVertexInputBindingStride()) return false;
        if (this.getMaxVertexTextureUnits() != other.getMaxVertexTextureUnits()) return false;
        if (this.getMaxUniformBlockSize() != other.getMaxUniformBlockSize()) return false;
        // The alignment is a long, so it is compared as a long, not narrowed.
        if (this.getUniformBufferOffsetAlignment() != other.getUniformBufferOffsetAlignment()) return false;
        if (this.getMaxUniformBufferBindings() != other.getMaxUniformBufferBindings()) return false;
        if (this.isComputeShaderSupported() != other.isComputeShaderSupported()) return false;
        if (this.isTessellationShaderSupported() != other.isTessellationShaderSupported()) return false;
        if (Float.compare(this.getMaxSamplerAnisotropy(), other.getMaxSamplerAnisotropy()) != 0) return false;
        if (this.isDsaSupported() != other.isDsaSupported()) return false;
        if (this.isBufferStorageSupported() != other.isBufferStorageSupported()) return false;
        if (this.isTextureStorageSupported() != other.isTextureStorageSupported()) return false;
        if (this.isTextureViewSupported() != other.isTextureViewSupported()) return false;
        if (this.isCopyImageSupported() != other.isCopyImageSupported()) return false;
        return this.getApiVersion() == other.getApiVersion();
    }

    /**
     * Folds all fields with multiplier 59, in the same order as equals. Int overflow wraps
     * silently, which only scrambles the hash.
     */
    @Override
    public int hashCode() {
        int PRIME = 59;
        int result = 1;
        result = result * PRIME + this.getMaxImageDimension();
        result = result * PRIME + this.getMaxImageDimensionRect();
        result = result * PRIME + this.getMaxImageDimension3D();
        result = result * PRIME + this.getMaxImageDimensionCube();
        result = result * PRIME + this.getMaxImageArrayLayers();
        result = result * PRIME + this.getMaxTextureUnits();
        // floatToIntBits yields identical bits for floats that Float.compare treats as equal,
        // which keeps hashCode consistent with equals.
        result = result * PRIME + Float.floatToIntBits(this.getMaxSamplerLodBias());
        result = result * PRIME + this.getMaxFramebufferWidth();
        result = result * PRIME + this.getMaxFramebufferHeight();
        result = result * PRIME + this.getMaxColorAttachments();
        result = result * PRIME + this.getMaxRenderbufferSize();
        result = result * PRIME + this.getMaxSamples();
        result = result * PRIME + this.getMaxVertexInputAttributes();
        result = result * PRIME + this.getMaxVertexInputBindingStride();
        result = result * PRIME + this.getMaxVertexTextureUnits();
        result = result * PRIME + this.getMaxUniformBlockSize();
        long uboAlign = this.getUniformBufferOffsetAlignment();
        // Folds the 64-bit alignment into 32 bits by XORing its high half into the low half. For
        // 256 this gives 0 ^ 256 = 256, so small values hash as themselves.
        result = result * PRIME + (int)(uboAlign >>> 32 ^ uboAlign);
        result = result * PRIME + this.getMaxUniformBufferBindings();
        // Booleans contribute 79 for true and 97 for false. Each flag must use the same pair so
        // that equal objects hash alike.
        result = result * PRIME + (this.isComputeShaderSupported() ? 79 : 97);
        result = result * PRIME + (this.isTessellationShaderSupported() ? 79 : 97);
        result = result * PRIME + Float.floatToIntBits(this.getMaxSamplerAnisotropy());
        result = result * PRIME + (this.isDsaSupported() ? 79 : 97);
        result = result * PRIME + (this.isBufferStorageSupported() ? 79 : 97);
        result = result * PRIME + (this.isTextureStorageSupported() ? 79 : 97);
        result = result * PRIME + (this.isTextureViewSupported() ? 79 : 97);
        result = result * PRIME + (this.isCopyImageSupported() ? 79 : 97);
        // The version is compared last in equals and folded last here; keep both orders in step
        // when fields change.
        result = result * PRIME + this.getApiVersion();
        return result;
    }

    /**
     * Lists every field in the same order as equals and hashCode.
     */
    @Override
    public String toString() {
        return "FGlRhiDeviceCaps(maxImageDimension=" + this.getMaxImageDimension() + ", maxImageDimensionRect=" + this.getMaxImageDimensionRect() + ", maxImageDimension3D=" + this.getMaxImageDimension3D() + ", maxImageDimensionCube=" + this.getMaxImageDimensionCube() + ", maxImageArrayLayers=" + this.getMaxImageArrayLayers() + ", maxTextureUnits=" + this.getMaxTextureUnits() + ", maxSamplerLodBias=" + this.getMaxSamplerLodBias() + ", maxFramebufferWidth=" + this.getMaxFramebufferWidth() + ", maxFramebufferHeight=" + this.getMaxFramebufferHeight() + ", maxColorAttachments=" + this.getMaxColorAttachments() + ", maxRenderbufferSize=" + this.getMaxRenderbufferSize() + ", maxSamples=" + this.getMaxSamples() + ", maxVertexInputAttributes=" + this.getMaxVertexInputAttributes() + ", maxVertexInputBindingStride=" + this.getMaxVertexInputBindingStride() + ", maxVertexTextureUnits=" + this.getMaxVertexTextureUnits() + ", maxUniformBlockSize=" + this.getMaxUniformBlockSize() + ", uniformBufferOffsetAlignment=" + this.getUniformBufferOffsetAlignment() + ", maxUniformBufferBindings=" + this.getMaxUniformBufferBindings() + ", computeShaderSupported=" + this.isComputeShaderSupported() + ", tessellationShaderSupported=" + this.isTessellationShaderSupported() + ", maxSamplerAnisotropy=" + this.getMaxSamplerAnisotropy() + ", DSASupported=" + this.isDsaSupported() + ", bufferStorageSupported=" + this.isBufferStorageSupported() + ", textureStorageSupported=" + this.isTextureStorageSupported() + ", textureViewSupported=" + this.isTextureViewSupported() + ", copyImageSupported=" + this.isCopyImageSupported() + ", apiVersion=" + this.getApiVersion() + ")";
    }

    /**
     * Gets the maximum supported texture size for 2D images.
     *
     * @return the maximum supported texture size for 2D images
     */
    public int getMaxImageDimension() {
        return this.maxImageDimension;
    }

    /**
     * Gets the maximum supported texture size for 2D images backed by unnormalized texture coordinates.
     *
     * @return the maximum supported texture size for 2D images backed by unnormalized texture coordinates
     */
    public int getMaxImageDimensionRect() {
        return this.maxImageDimensionRect;
    }

    /**
     * Gets the maximum supported texture size for 3D images.
     *
     * @return the maximum supported texture size for 3D images
     */
    public int getMaxImageDimension3D() {
        return this.maxImageDimension3D;
    }

    /**
     * Gets the maximum supported texture size for cubemap images.
     *
     * @return the maximum supported texture size for cubemap images
     */
    public int getMaxImageDimensionCube() {
        return this.maxImageDimensionCube;
    }

    /**
     * Gets the maximum number of layers in an array texture.
     *
     * @return the maximum number of layers in an array texture
     */
    public int getMaxImageArrayLayers() {
        return this.maxImageArrayLayers;
    }

    /**
     * Gets the maximum number of texture image units available across all shader stages combined.
     *
     * @return the maximum number of texture image units available across all shader stages combined
     */
    @Override
    public int getMaxTextureUnits() {
        return this.maxTextureUnits;
    }

    /**
     * Gets the maximum sampler Level-of-Detail (LOD) bias supported by the GPU.
     * Defined as a positive float representing the maximum amount of bias that can be applied to texture LOD.
     *
     * @return the maximum sampler Level-of-Detail (LOD) bias supported by the GPU
     */
    public float getMaxSamplerLodBias() {
        return this.maxSamplerLodBias;
    }

    /**
     * Gets the maximum width of a framebuffer's pixel grid.
     *
     * @return the maximum width of a framebuffer's pixel grid
     */
    @Override
    public int getMaxFramebufferWidth() {
        return this.maxFramebufferWidth;
    }

    /**
     * Gets the maximum height of a framebuffer's pixel grid.
     *
     * @return the maximum height of a framebuffer's pixel grid
     */
    @Override
    public int getMaxFramebufferHeight() {
        return this.maxFramebufferHeight;
    }

    /**
     * Gets the maximum number of color attachments available in a framebuffer.
     *
     * @return the maximum number of color attachments available in a framebuffer
     */
    @Override
    public int getMaxColorAttachments() {
        return this.maxColorAttachments;
    }

    /**
     * Gets the maximum supported size for a renderbuffer object.
     * This defines the maximum width and height of a renderbuffer attachment in pixels.
     *
     * @return the maximum supported size for a renderbuffer object
     */
    @Override
    public int getMaxRenderbufferSize() {
        return this.maxRenderbufferSize;
    }

    /**
     * Gets the maximum number of samples supported for multisampled rendering targets.
     * Defines how many samples can be used for anti-aliasing.
     *
     * @return the maximum number of samples supported for multisampled rendering targets
     */
    public int getMaxSamples() {
        return this.maxSamples;
    }

    /**
     * Gets the maximum number of generic vertex attributes supported per vertex.
     * Determines how many distinct vertex attributes a shader can use.
     *
     * @return the maximum number of generic vertex attributes supported per vertex
     */
    public int getMaxVertexInputAttributes() {
        return this.maxVertexInputAttributes;
    }

    /**
     * Gets the maximum stride, in bytes, between successive vertex attributes in a vertex buffer.
     * Important for packing or interleaving vertex data.
     *
     * @return the maximum stride, in bytes, between successive vertex attributes in a vertex buffer
     */
    public int getMaxVertexInputBindingStride() {
        return this.maxVertexInputBindingStride;
    }

    /**
     * Gets the maximum number of texture image units available for use in vertex shaders.
     * This limits how many image could be accessed within a vertex shader.
     *
     * @return the maximum number of texture image units available for use in vertex shaders
     */
    public int getMaxVertexTextureUnits() {
        return this.maxVertexTextureUnits;
    }

    /**
     * Gets the maximum allowed size (in bytes) of a uniform buffer block that can be used within shaders.
     *
     * @return the maximum allowed size (in bytes) of a uniform buffer block that can be used within shaders
     */
    public int getMaxUniformBlockSize() {
        return this.maxUniformBlockSize;
    }

    /**
     * Gets the required alignment, in bytes, for the starting offsets of a uniform buffer binding range.
     * To meet this alignment, the offset must be evenly divisible by the reported value.
     *
     * @return the required alignment, in bytes, for the starting offsets of a uniform buffer binding range
     */
    public long getUniformBufferOffsetAlignment() {
        return this.uniformBufferOffsetAlignment;
    }

    /**
     * Gets the maximum number of uniform buffer binding points available for simultaneous use.
     *
     * @return the maximum number of uniform buffer binding points available for simultaneous use
     */
    @Override
    public int getMaxUniformBufferBindings() {
        return this.maxUniformBufferBindings;
    }

    /**
     * Indicates whether compute shader stages are supported by the backend.
     *
     * @return {@code true} if compute shaders are supported; {@code false} otherwise
     */
    public boolean isComputeShaderSupported() {
        return this.computeShaderSupported;
    }

    /**
     * Indicates whether the tessellation shader stages (control and evaluation) are supported.
     *
     * @return {@code true} if tessellation shader stages are available; {@code false} otherwise
     */
    public boolean isTessellationShaderSupported() {
        return this.tessellationShaderSupported;
    }

    /**
     * Gets the maximum supported anisotropic filtering level for texture samplers.
     *
     * @return the maximum supported anisotropic filtering level for texture samplers
     */
    public float getMaxSamplerAnisotropy() {
        return this.maxSamplerAnisotropy;
    }

    /**
     * Determines whether direct state access is supported.
     * Direct state access is a feature that allows modification of objects without binding them.
     *
     * @return {@code true} if direct state access is supported; {@code false} otherwise
     */
    public boolean isDsaSupported() {
        return this.dsaSupported;
    }

    /**
     * Indicates whether the buffer storage feature is supported by the backend.
     *
     * @return {@code true} if buffer storage is supported; {@code false} otherwise
     */
    public boolean isBufferStorageSupported() {
        return this.bufferStorageSupported;
    }

    /**
     * Indicates whether the texture storage feature is supported.
     *
     * @return {@code true} if texture storage is supported; {@code false} otherwise
     */
    public boolean isTextureStorageSupported() {
        return this.textureStorageSupported;
    }

    /**
     * Indicates whether texture views are supported, allowing creation of views into existing textures.
     *
     * @return {@code true} if texture views are supported; {@code false} otherwise
     */
    public boolean isTextureViewSupported() {
        return this.textureViewSupported;
    }

    /**
     * Indicates whether copying between textures using image copy operations is supported.
     *
     * @return {@code true} if texture copying is supported; {@code false} otherwise
     */
    public boolean isCopyImageSupported() {
        return this.copyImageSupported;
    }

    /**
     * Gets the version of the API supported by the backend.
     *
     * @return the version of the API supported by the backend
     */
    public int getApiVersion() {
        return this.apiVersion;
    }

    /**
     * Private, so instances come only from detect(). All fields are final primitives, so an
     * instance never changes after construction.
     */
    // DeviceCapabilities, answered from the limits queried in detect().

    @Override
    public int getMaxTextureSize() {
        return this.maxImageDimension;
    }

    @Override
    public int getMaxCubeMapSize() {
        return this.maxImageDimensionCube;
    }

    @Override
    public int getMax3dTextureSize() {
        return this.maxImageDimension3D;
    }

    @Override
    public int getMaxArrayLayers() {
        return this.maxImageArrayLayers;
    }

    @Override
    public float getMaxLod() {
        return this.maxSamplerLodBias;
    }

    /** No viewport limit is queried; the 2D texture limit stands in for it. */
    @Override
    public int getMaxViewportSize() {
        return this.maxImageDimension;
    }

    /** One draw buffer per colour attachment. */
    @Override
    public int getMaxDrawBuffers() {
        return this.maxColorAttachments;
    }

    /** A layered framebuffer attaches the layers of an array texture. */
    @Override
    public int getMaxFramebufferLayers() {
        return this.maxImageArrayLayers;
    }

    /** Every binding feeds at least one attribute, so there are no more bindings than attributes. */
    @Override
    public int getMaxVertexBindings() {
        return this.maxVertexInputAttributes;
    }

    @Override
    public int getMaxVertexAttributes() {
        return this.maxVertexInputAttributes;
    }

    @Override
    public int getMaxUniformBufferSize() {
        return this.maxUniformBlockSize;
    }

    @Override
    public long getUniformBufferAlignment() {
        return this.uniformBufferOffsetAlignment;
    }

    @Override
    public boolean supportsComputeShaders() {
        return this.computeShaderSupported;
    }

    /** Shader storage buffers are core from GL 4.3, the same gate as compute shaders. */
    @Override
    public boolean supportsStorageBuffers() {
        return this.computeShaderSupported;
    }

    /** KHR_debug labels are core from GL 4.3. */
    @Override
    public boolean supportsDebugLabels() {
        return this.apiVersion >= 43;
    }

    @Override
    public float getMaxAnisotropy() {
        return this.maxSamplerAnisotropy;
    }

    /** Persistent mapping comes with buffer storage (GL 4.4 / ARB_buffer_storage). */
    @Override
    public boolean supportsPersistentMapping() {
        return this.bufferStorageSupported;
    }

    /** Multi-draw indirect is core from GL 4.3. */
    @Override
    public boolean supportsMultiDrawIndirect() {
        return this.apiVersion >= 43;
    }

    /** GL_MAX_SHADER_STORAGE_BUFFER_BINDINGS, or 0 without storage buffers. */
    @Override
    public int getMaxStorageBufferBindings() {
        return this.supportsStorageBuffers() ? GlLimits.getLimit(GL43C.GL_MAX_SHADER_STORAGE_BUFFER_BINDINGS) : 0;
    }

    private RenderDeviceCaps(int maxImageDimension, int maxImageDimensionRect, int maxImageDimension3D, int maxImageDimensionCube, int maxImageArrayLayers, int maxTextureUnits, float maxSamplerLodBias, int maxFramebufferWidth, int maxFramebufferHeight, int maxColorAttachments, int maxRenderbufferSize, int maxSamples, int maxVertexInputAttributes, int maxVertexInputBindingStride, int maxVertexTextureUnits, int maxUniformBlockSize, long uniformBufferOffsetAlignment, int maxUniformBufferBindings, boolean computeShaderSupported, boolean tessellationShaderSupported, float maxSamplerAnisotropy, boolean dsaSupported, boolean bufferStorageSupported, boolean textureStorageSupported, boolean textureViewSupported, boolean copyImageSupported, int apiVersion) {
        this.maxImageDimension = maxImageDimension;
        this.maxImageDimensionRect = maxImageDimensionRect;
        this.maxImageDimension3D = maxImageDimension3D;
        this.maxImageDimensionCube = maxImageDimensionCube;
        this.maxImageArrayLayers = maxImageArrayLayers;
        this.maxTextureUnits = maxTextureUnits;
        this.maxSamplerLodBias = maxSamplerLodBias;
        this.maxFramebufferWidth = maxFramebufferWidth;
        this.maxFramebufferHeight = maxFramebufferHeight;
        this.maxColorAttachments = maxColorAttachments;
        this.maxRenderbufferSize = maxRenderbufferSize;
        this.maxSamples = maxSamples;
        this.maxVertexInputAttributes = maxVertexInputAttributes;
        this.maxVertexInputBindingStride = maxVertexInputBindingStride;
        this.maxVertexTextureUnits = maxVertexTextureUnits;
        this.maxUniformBlockSize = maxUniformBlockSize;
        // The alignment arrives as an int from detect() and is widened to long here.
        this.uniformBufferOffsetAlignment = uniformBufferOffsetAlignment;
        this.maxUniformBufferBindings = maxUniformBufferBindings;
        this.computeShaderSupported = computeShaderSupported;
        this.tessellationShaderSupported = tessellationShaderSupported;
        this.maxSamplerAnisotropy = maxSamplerAnisotropy;
        this.dsaSupported = dsaSupported;
        this.bufferStorageSupported = bufferStorageSupported;
        this.textureStorageSupported = textureStorageSupported;
        this.textureViewSupported = textureViewSupported;
        this.copyImageSupported = copyImageSupported;
        this.apiVersion = apiVersion;
    }
}
