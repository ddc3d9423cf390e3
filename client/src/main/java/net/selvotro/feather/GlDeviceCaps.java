/*
 * Reads the GL version, the extension list and a set of numeric limits once in create, keeps them
 * in final fields, and answers every DeviceCaps query from those fields without calling GL again.
 * Because the reads are GL queries, create needs a current context on the calling thread, and a
 * new instance must be created to reflect another context. Most limits come through
 * GlLimits.getLimit; a few are read with glGetInteger or glGetFloat directly. Where a field's name
 * and its query differ, the trailing comment on the field names the query that fills it.
 */
package net.selvotro.feather;

import java.util.Collection;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL30;
import org.lwjgl.opengl.GL46;
import org.lwjgl.opengl.GL12;
import org.lwjgl.opengl.GL13;
import org.lwjgl.opengl.GL14;
import org.lwjgl.opengl.GL20;
import org.lwjgl.opengl.GL31;
import org.lwjgl.opengl.GL43;

/**
 * OpenGL backend capabilities implementation.
 * Queries hardware capabilities from the current OpenGL context.
 *
 * <p>Design: immutable value object with eager queries at creation time.
 * All fields are final after construction. Create a new instance to refresh.
 */
public final class GlDeviceCaps extends DeviceCaps {

	private final int maxTextureSize;

	private final int maxCubeMapSize;

	private final int max3dTextureSize;

	private final int maxArrayLayers; // GL_MAX_COLOR_ATTACHMENTS

	private final int maxCombinedTextureUnits; // GL_MAX_VERTEX_UNIFORM_COMPONENTS

	private final float maxAnisotropy; // GL_MAX_TEXTURE_LOD_BIAS

	private final int maxElementsVertices; // GL_MAX_VERTEX_TEXTURE_IMAGE_UNITS

	private final int maxElementsIndices; // GL_MAX_VARYING_COMPONENTS

	private final int maxDrawBuffers;

	private final int maxRenderbufferSize;

	private final int maxSamples;

	private final int maxVertexAttribs;

	private final int maxTextureImageUnits; // GL_MAX_TEXTURE_IMAGE_UNITS

	private final int maxUniformBufferBindings; // GL_MAX_UNIFORM_BUFFER_BINDINGS

	private final int maxUniformBlockSize; // GL_MAX_FRAGMENT_UNIFORM_COMPONENTS

	private final int uniformBufferOffsetAlignment; // GL_MAX_UNIFORM_BUFFER_BINDINGS

	// Feature flags (true if context version >= X)
	private final boolean hasGl43; // Compute shaders, SSBOs
	private final boolean hasGl32; // Instancing support
	private final boolean hasGl40; // Multisampling support

	// Extension flags
	private final boolean supportsAnisotropy;

	/**
	 * Stays at 1.0 when anisotropy is unsupported; both getMaxAnisotropy and getMaxLineWidth
	 * return it.
	 */
	private final float anisotropyLimit;

	private final boolean supportsDirectStateAccess; // GL_ARB_direct_state_access or GL 4.5+

	private final boolean supportsBufferStorage; // GL_ARB_buffer_storage or GL 4.4+

	/**
	 * Every version gate compares against this two-digit number; for example, 45 turns on direct
	 * state access even without the extension string.
	 */
	private final int glVersion;

	/**
	 * Private, so instances come only from create; it only copies its arguments.
	 */
	private GlDeviceCaps(int maxTextureSize, int maxCubeMapSize, int max3dTextureSize, int maxArrayLayers, int maxCombinedTextureUnits, float maxAnisotropy, int maxElementsVertices, int maxElementsIndices, int maxDrawBuffers, int maxRenderbufferSize, int maxSamples, int maxVertexAttribs, int maxTextureImageUnits, int maxUniformBufferBindings, int maxUniformBlockSize, int uniformBufferOffsetAlignment, boolean hasGl43, boolean hasGl32, boolean hasGl40, boolean supportsAnisotropy, float anisotropyLimit, boolean supportsDirectStateAccess, boolean supportsBufferStorage, int glVersion) {
		this.maxTextureSize = maxTextureSize;
		this.maxCubeMapSize = maxCubeMapSize;
		this.max3dTextureSize = max3dTextureSize;
		this.maxArrayLayers = maxArrayLayers;
		this.maxCombinedTextureUnits = maxCombinedTextureUnits;
		this.maxAnisotropy = maxAnisotropy;
		this.maxElementsVertices = maxElementsVertices;
		this.maxElementsIndices = maxElementsIndices;
		this.maxDrawBuffers = maxDrawBuffers;
		this.maxRenderbufferSize = maxRenderbufferSize;
		this.maxSamples = maxSamples;
		this.maxVertexAttribs = maxVertexAttribs;
		this.maxTextureImageUnits = maxTextureImageUnits;
		this.maxUniformBufferBindings = maxUniformBufferBindings;
		this.maxUniformBlockSize = maxUniformBlockSize;
		this.uniformBufferOffsetAlignment = uniformBufferOffsetAlignment;
		this.hasGl43 = hasGl43;
		this.hasGl32 = hasGl32;
		this.hasGl40 = hasGl40;
		this.supportsAnisotropy = supportsAnisotropy;
		this.anisotropyLimit = anisotropyLimit;
		this.supportsDirectStateAccess = supportsDirectStateAccess;
		this.supportsBufferStorage = supportsBufferStorage;
		this.glVersion = glVersion;
	}

	public static GlDeviceCaps create() {
		// The version and extensions are read first because the sample-count choice and every
		// feature flag below depend on them.
		int glVersion = GlLimits.getGlVersion();
		Collection<String> extensions = GlLimits.getExtensions();

		int maxTextureSize = GlLimits.getLimit(GL11.GL_MAX_TEXTURE_SIZE);

		int maxCubeMapSize = GlLimits.getLimit(GL13.GL_MAX_CUBE_MAP_TEXTURE_SIZE);

		int max3dTextureSize = GlLimits.getLimit(GL12.GL_MAX_3D_TEXTURE_SIZE);

		int maxArrayLayers = GL11.glGetInteger(GL30.GL_MAX_COLOR_ATTACHMENTS); // not in the GlLimits query list
		int maxCombinedTextureUnits = GlLimits.getLimit(GL20.GL_MAX_VERTEX_UNIFORM_COMPONENTS);

		float maxAnisotropy = GlLimits.getLimit(GL14.GL_MAX_TEXTURE_LOD_BIAS);

		int maxElementsVertices = GlLimits.getLimit(GL20.GL_MAX_VERTEX_TEXTURE_IMAGE_UNITS);
		int maxElementsIndices = GL11.glGetInteger(GL30.GL_MAX_VARYING_COMPONENTS); // not in the GlLimits query list

		int maxDrawBuffers = GlLimits.getLimit(GL20.GL_MAX_DRAW_BUFFERS);

		int maxRenderbufferSize = GlLimits.getLimit(GL30.GL_MAX_RENDERBUFFER_SIZE);

		// GL_MAX_FRAMEBUFFER_SAMPLES on GL 4.3+, otherwise GL_MAX_SAMPLES
		int maxSamples = (glVersion >= 43)
			? GlLimits.getLimit(GL43.GL_MAX_FRAMEBUFFER_SAMPLES)
			: GL11.glGetInteger(GL30.GL_MAX_SAMPLES);

		int maxVertexAttribs = GlLimits.getLimit(GL20.GL_MAX_VERTEX_ATTRIBS);
		int maxTextureImageUnits = GlLimits.getLimit(GL20.GL_MAX_TEXTURE_IMAGE_UNITS);
		int maxUniformBufferBindings = GlLimits.getLimit(GL31.GL_MAX_UNIFORM_BUFFER_BINDINGS);
		int maxUniformBlockSize = GlLimits.getLimit(GL20.GL_MAX_FRAGMENT_UNIFORM_COMPONENTS);
		// Uses the same query as maxUniformBufferBindings, so the two fields hold equal values.
		int uniformBufferOffsetAlignment = GlLimits.getLimit(GL31.GL_MAX_UNIFORM_BUFFER_BINDINGS);
		// For example, a 4.1 context (41) gets hasGl32 and hasGl40 but not hasGl43, so
		// supportsCompute returns false.
		boolean hasGl43 = glVersion >= 43;
		boolean hasGl32 = glVersion >= 32;
		boolean hasGl40 = glVersion >= 40;
		// Either extension name, or a 4.6 context without either one, turns anisotropy on.
		boolean supportsAnisotropy = extensions.contains("GL_EXT_texture_filter_anisotropic")
			|| extensions.contains("GL_ARB_texture_filter_anisotropic")
			|| glVersion >= 46;

		float anisotropyLimit = 1.0f;
		// The limit is queried only when anisotropy is supported; otherwise the 1.0 default
		// remains, meaning no anisotropic scaling.
		if (supportsAnisotropy) {
			anisotropyLimit = GL11.glGetFloat(GL46.GL_MAX_TEXTURE_MAX_ANISOTROPY);
		}

		// The extension string or core 4.5 is enough for direct state access, and for buffer
		// storage it is the extension or core 4.4.
		boolean supportsDirectStateAccess = extensions.contains("GL_ARB_direct_state_access")
			|| glVersion >= 45;

		boolean supportsBufferStorage = extensions.contains("GL_ARB_buffer_storage")
			|| glVersion >= 44;

		return new GlDeviceCaps(
			maxTextureSize,
			maxCubeMapSize,
			max3dTextureSize,
			maxArrayLayers,
			maxCombinedTextureUnits,
			maxAnisotropy,
			maxElementsVertices,
			maxElementsIndices,
			maxDrawBuffers,
			maxRenderbufferSize,
			maxSamples,
			maxVertexAttribs,
			maxTextureImageUnits,
			maxUniformBufferBindings,
			maxUniformBlockSize,
			uniformBufferOffsetAlignment,
			hasGl43,
			hasGl32,
			hasGl40,
			supportsAnisotropy,
			anisotropyLimit,
			supportsDirectStateAccess,
			supportsBufferStorage,
			glVersion
		);
	}

	@Override
	public int getMaxTextureSize() {
		return maxTextureSize;
	}

	@Override
	public int getMaxCubeMapSize() {
		return maxCubeMapSize;
	}

	@Override
	public int getMaxTexture3dSize() {
		return max3dTextureSize;
	}

	@Override
	public int getMaxRenderbufferSize() {
		return maxRenderbufferSize;
	}

	@Override
	public int getMaxVertexAttributes() {
		return maxVertexAttribs;
	}

	@Override
	public float getMaxAnisotropy() {
		// Returns the queried anisotropy limit, not the maxAnisotropy field.
		return anisotropyLimit;
	}

	@Override
	public int getMaxColorAttachments() {
		// Backed by the GL_MAX_COLOR_ATTACHMENTS value read in create.
		return maxArrayLayers;
	}

	@Override
	public int getMaxVertexUniformComponents() {
		// Backed by the GL_MAX_VERTEX_UNIFORM_COMPONENTS value.
		return maxCombinedTextureUnits;
	}

	@Override
	public int getMaxUniformBufferBindings() {
		return maxUniformBufferBindings;
	}

	@Override
	public int getMaxDrawBuffers() {
		return maxDrawBuffers;
	}

	@Override
	public int getMaxSamples() {
		return maxSamples;
	}

	@Override
	public int getMaxVertexTextureUnits() {
		return maxElementsVertices;
	}

	@Override
	public int getMaxTextureUnits() {
		return maxTextureImageUnits;
	}

	@Override
	public int getMaxFragmentUniformComponents() {
		// Backed by the GL_MAX_FRAGMENT_UNIFORM_COMPONENTS value.
		return maxUniformBlockSize;
	}

	@Override
	public int getMaxVaryingComponents() {
		return maxElementsIndices;
	}

	@Override
	public int getMaxElementIndex() {
		// Returns the value read with GL_MAX_UNIFORM_BUFFER_BINDINGS, the same value that
		// getMaxUniformBufferBindings returns.
		return uniformBufferOffsetAlignment;
	}

	@Override
	public boolean supportsCompute() {
		// True for GL 4.3 and above.
		return hasGl43;
	}

	@Override
	public boolean supportsInstancing() {
		return hasGl32;
	}

	@Override
	public boolean supportsMultiSampling() {
		// True for GL 4.0 and above.
		return hasGl40;
	}

	@Override
	public boolean supportsAnisotropy() {
		return supportsAnisotropy;
	}

	@Override
	public float getMaxLineWidth() {
		// Shares anisotropyLimit with getMaxAnisotropy, so it is 1.0 whenever anisotropy is
		// unsupported.
		return anisotropyLimit;
	}

	@Override
	public boolean supportsNonPowerOfTwo() {
		// Computed from the stored version on each call, with no GL query.
		return glVersion >= 20; // core since GL 2.0
	}

	@Override
	public boolean supportsDepthTexture() {
		return glVersion >= 14; // core since GL 1.4
	}

	@Override
	public int getApiVersion() {
		return glVersion;
	}

	/**
	 * Get numeric OpenGL version (e.g., 46 for GL 4.6, 33 for GL 3.3).
	 *
	 * @return numeric OpenGL version
	 */
	public int getVersionNumber() {
		// Returns the same stored number as getApiVersion.
		return glVersion;
	}
}
