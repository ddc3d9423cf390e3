package net.selvotro.feather;

import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNullByDefault;
import org.lwjgl.opengl.GL11C;
import org.lwjgl.opengl.GL30C;

/**
 * Picks the GL object backends of {@link GlRhiDevice} once, from the context's version and
 * extensions: the direct-state-access path where GL_ARB_direct_state_access is present, otherwise
 * the bind-to-edit path. A GL context must be current when it is built.
 */
@NotNullByDefault
public final class GlDsaFactory {

	private final int glVersion;
	private final Set<String> extensions = new HashSet<>();

	private final GlStateSnapshot stateManager;
	private final GlDevice textureBackend;
	private final GlDriver framebufferBackend;
	private final GlDrawBackend renderbufferBackend;
	private final GlBufferOperations bufferOperations;
	private final GlSamplerBackend samplerBackend;
	private final RenderCommandSink vertexBackend;
	private final TextureCopier readbackBackend;
	private final ElementRenderer elementRenderer;
	private final DebugLabeler debugHelper;
	private final DebugGroups2 debugGroups;

	public GlDsaFactory(GlStateSnapshot stateManager, FramebufferPool framebufferPool) {
		this.glVersion = GL11C.glGetInteger(GL30C.GL_MAJOR_VERSION) * 10 + GL11C.glGetInteger(GL30C.GL_MINOR_VERSION);
		int count = GL11C.glGetInteger(GL30C.GL_NUM_EXTENSIONS);
		for (int i = 0; i < count; i++) {
			String name = GL30C.glGetStringi(GL11C.GL_EXTENSIONS, i);
			if (name != null) {
				this.extensions.add(name);
			}
		}
		this.stateManager = stateManager;

		boolean dsa = this.isVersionAtLeast(4, 5) || this.matches("GL_ARB_direct_state_access");
		this.textureBackend = dsa ? new GlTextureOperations() : new GlTextureBackend();
		this.framebufferBackend = dsa ? new DirectFramebuffers() : new FramebufferLegacy();
		this.renderbufferBackend = dsa ? new RenderbufferBackend() : new GlRenderbufferOperations();
		if (dsa) {
			this.vertexBackend = new DirectVertexArrayBackend();
		} else if (this.isVersionAtLeast(4, 3) || this.matches("GL_ARB_vertex_attrib_binding")) {
			this.vertexBackend = new VertexArrayGl();
		} else {
			this.vertexBackend = new VertexArrayLegacy(this.isVersionAtLeast(3, 3) || this.matches("GL_ARB_instanced_arrays"));
		}
		this.bufferOperations = new GlBufferBackend2(this.isVersionAtLeast(4, 4) || this.matches("GL_ARB_buffer_storage"));
		this.samplerBackend = this.isVersionAtLeast(3, 3) || this.matches("GL_ARB_sampler_objects")
			? new ArbSamplerBackend() : NullSamplerState.INSTANCE;
		this.readbackBackend = this.isVersionAtLeast(4, 5) || this.matches("GL_ARB_get_texture_sub_image")
			? new GlTextureCopier(stateManager) : new PixelBufferCopier(stateManager, framebufferPool);
		this.elementRenderer = this.isVersionAtLeast(4, 4) || this.matches("GL_ARB_clear_texture")
			? new TextureClearer() : new GlTextureClearer(stateManager, framebufferPool);

		if (this.isVersionAtLeast(4, 3) || this.matches("GL_KHR_debug")) {
			this.debugHelper = new GlObjectLabeler();
		} else if (this.matches("GL_EXT_debug_label")) {
			this.debugHelper = new GlDebugLabeler();
		} else {
			this.debugHelper = new NoLabels();
		}
		this.debugGroups = this.matches("GL_EXT_debug_marker") ? new ExtDebugMarkerAdapter() : NoopDebugRecorder.INSTANCE;
	}

	/**
	 * @return whether the context's GL version is at least major.minor
	 */
	public boolean isVersionAtLeast(int major, int minor) {
		return this.glVersion >= major * 10 + minor;
	}

	/**
	 * @return whether the context lists the named extension
	 */
	public boolean matches(String extension) {
		return this.extensions.contains(extension);
	}

	public GlStateSnapshot getStateManager() {
		return this.stateManager;
	}

	public GlDevice getBufferBackend() {
		return this.textureBackend;
	}

	public GlDriver getPixelBackend() {
		return this.framebufferBackend;
	}

	public GlDrawBackend getTextureBackend() {
		return this.renderbufferBackend;
	}

	public GlBufferOperations getBufferStorage() {
		return this.bufferOperations;
	}

	public GlBufferOperations bufferOperations() {
		return this.bufferOperations;
	}

	public GlSamplerBackend getSamplerBackend() {
		return this.samplerBackend;
	}

	public RenderCommandSink getVertexBackend() {
		return this.vertexBackend;
	}

	public TextureCopier getReadbackBackend() {
		return this.readbackBackend;
	}

	public ElementRenderer getElementRenderer() {
		return this.elementRenderer;
	}

	public DebugLabeler getDebugHelper() {
		return this.debugHelper;
	}

	public DebugGroups2 getDebugMarkers() {
		return this.debugGroups;
	}

	public DebugGroups2 getDebugGroupStack() {
		return this.debugGroups;
	}

	/**
	 * Used when the context has neither KHR_debug nor EXT_debug_label: objects stay unlabeled.
	 */
	private static final class NoLabels implements DebugLabeler {
		@Override public void applyLabel(GlRhiBuffer target, CharSequence label) {}
		@Override public void applyLabel(GlRhiTexture target, CharSequence label) {}
		@Override public void applyLabel(TextureView4 target, CharSequence label) {}
		@Override public void applyLabel(GlSampler target, CharSequence label) {}
		@Override public void applyLabel(GlShader target, CharSequence label) {}
		@Override public void applyLabel(ShaderProgram2 target, CharSequence label) {}
		@Override public void applyLabel(GlFramebuffer target, CharSequence label) {}
		@Override public void applyLabel(GlRenderbuffer target, CharSequence label) {}
	}
}
