package net.selvotro.feather;

import gg.telvavio.profiling.agent.api.profiling.ProfileClass;

import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;
import java.util.function.ToIntFunction;

import net.selvotro.feather.rhi.environment.RhiOpenGlDriver;
import net.selvotro.feather.rhi.opengl.RhiGlStateManager;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNullByDefault;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.annotations.VisibleForTesting;
import org.lwjgl.opengl.ARBTextureView;
import org.lwjgl.opengl.EXTTextureFilterAnisotropic;
import org.lwjgl.opengl.GL11C;
import org.lwjgl.opengl.GL12C;
import org.lwjgl.opengl.GL13C;
import org.lwjgl.opengl.GL14C;
import org.lwjgl.opengl.GL30C;
import org.lwjgl.opengl.GL31C;
import org.lwjgl.opengl.GL32C;
import org.lwjgl.opengl.GL33C;
import org.lwjgl.opengl.GL40C;
import org.lwjgl.opengl.GL42C;
import org.lwjgl.system.MemoryStack;

/**
 * OpenGL implementation of RhiDevice. Each GL object it creates is registered with the resource
 * tracker along with the callback that releases it. Most objects also get a debug label.
 */
@ProfileClass
@NotNullByDefault
public final class GlRhiDevice implements GpuDevice2 {

	/**
	 * Resolved once when the class loads. requireService makes class initialization fail if no
	 * driver is registered.
	 */
	private static final RhiOpenGlDriver openGlDriver = ServiceProvider.requireService(RhiOpenGlDriver.class);
	/**
	 * One 1x1 descriptor per image dimension, shared by every texture wrapped through
	 * wrapExternalTextureByDimension.
	 */
	private static final Map<TextureTarget, TextureDesc> defaultDescriptors = createDefaultDescriptors();

	private final RenderDeviceCaps capabilities;
	private final boolean textureViewsSupported;
	private final ProfileService resourceTracker;
	private final GlStateSnapshot stateManager;
	private final FramebufferPool resourceCache;
	private final GlDsaFactory dsaFactory;
	private final GlRhiCommandContext bindingFactory;
	private final BufferAllocator frameTracker;
	private final GlTransferQueue commandContext;

	@Nullable private ToIntFunction<Framebuffer2> resolver;

	private GlRhiDevice(RenderDeviceCaps capabilities, GlStateSnapshot stateManager, ValueHandler lifetimeManager) {
		this.capabilities = capabilities;
		// Distinct-format views need both features, because glTextureView only accepts a source
		// texture created with immutable storage.
		this.textureViewsSupported = capabilities.isTextureViewSupported() && capabilities.isTextureStorageSupported();
		this.resourceTracker = ProfileService.createDefault();
		this.stateManager = stateManager;
		this.resourceCache = new FramebufferPool(this, stateManager, lifetimeManager);
		this.dsaFactory = new GlDsaFactory(stateManager, this.resourceCache);
		this.bindingFactory = new GlRhiCommandContext(this, GlRhiDevice.openGlDriver);
		this.frameTracker = GlRhiDevice.openGlDriver.createBufferAllocator(this);
		// Built last because it takes dsaFactory, resourceCache and frameTracker, which must
		// already be assigned.
		this.commandContext = new GlTransferQueue(
			capabilities, this.dsaFactory, stateManager, this.resourceCache, this.frameTracker);
	}

	/**
	 * Returns the device registered as the current backend.
	 *
	 * @return backend device registered in {@link DebugFlags}
	 */
	@Deprecated
	@VisibleForTesting
	public static GlRhiDevice current() {
		return (GlRhiDevice)DebugFlags.getInstance().getBackend();
	}

	/**
	 * Creates and initializes a new OpenGL backend device.
	 *
	 * @param stateManager shared OpenGL state manager instance
	 * @param lifetimeManager lifetime manager handed to the framebuffer pool
	 * @return newly created backend device handle
	 */
	public static GlRhiDevice create(GlStateSnapshot stateManager, ValueHandler lifetimeManager) {
		RenderDeviceCaps caps = RenderDeviceCaps.detect();
		return new GlRhiDevice(caps, stateManager, lifetimeManager);
	}

	/**
	 * Sets an optional framebuffer resolver.
	 *
	 * @param resolver framebuffer-to-int callback, or {@code null} to clear it
	 */
	public void setResolver(@Nullable ToIntFunction<Framebuffer2> resolver) {
		this.resolver = resolver;
	}

	/**
	 * Resolves a framebuffer through the resolver, if one is set.
	 *
	 * @param framebuffer framebuffer to resolve
	 * @return resolved value, or zero when no resolver is set
	 */
	int resolveSamples(Framebuffer2 framebuffer) {
		// The field is read once into a local, so a concurrent setResolver(null) between the check
		// and the call cannot cause a NullPointerException.
		ToIntFunction<Framebuffer2> resolver = this.resolver;
		return resolver != null ? resolver.applyAsInt(framebuffer) : 0;
	}

	/**
	 * Binds the given framebuffer.
	 *
	 * @param framebuffer framebuffer
	 */
	@Deprecated
	public void bindFramebuffer(Framebuffer2 framebuffer) {
		// The GL id comes from the framebuffer pool, and the bind goes through the global
		// RhiGlStateManager instance rather than this device's stateManager.
		int glId = this.resourceCache.createFramebuffer(framebuffer).getResourceId();
		RhiGlStateManager.instance.bindFramebuffer(GL32C.GL_FRAMEBUFFER, glId);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public RenderBackend2 getSamplerCache() {
		return RenderBackend2.OPENGL;
	}

	/**
	 * Creates a new shader program.
	 *
	 * @param name debugging name
	 * @return shader program
	 */
	@Deprecated
	public ShaderProgram2 createShaderProgram(String name) {
		int glId = GL32C.glCreateProgram();
		Switchable reference = this.resourceTracker.submit(
			() -> GL32C.glDeleteProgram(glId),
			String.format("FGlShaderProgram{%s}", name));

		ShaderProgram2 program = new ShaderProgram2(
			new GlResource.CreateInfo(name, glId, reference));
		// The label is prefixed with the GL id, e.g. id 12 named "blit" becomes "[12] blit".
		this.dsaFactory.getDebugHelper().applyLabel(program, "[" + glId + "] " + name);

		return program;
	}

	/**
	 * Creates a new shader.
	 *
	 * @param name debugging name
	 * @param type shader type
	 * @return shader
	 */
	@Deprecated
	public GlShader createShader(String name, GlShader.ShaderType type) {
		int glId = GL32C.glCreateShader(type.getGlType());
		Switchable reference = this.resourceTracker.submit(
			() -> GL32C.glDeleteShader(glId),
			String.format("FGlShader{%s}", name));

		GlShader shader = new GlShader(
			new GlResource.CreateInfo(name, glId, reference),
			type);
		this.dsaFactory.getDebugHelper().applyLabel(shader, "[" + glId + "] " + name);

		return shader;
	}

	@Contract("_,_,_,_,_,_->new")
	private GlRhiTexture createTextureObject(
		String name,
		TextureDesc desc,
		Switchable resourceReference,
		int glId,
		int target,
		boolean immutableStorage) {
		GlRhiTexture texture = new GlRhiTexture(
			name,
			desc,
			resourceReference,
			glId,
			target,
			immutableStorage);
		// Every texture gets a default view built from its own descriptor, stored on the texture
		// before it is returned.
		TextureView4 view = createTextureView(texture, desc.createViewInfo());
		texture.setView(view);

		return texture;
	}

	/**
	 * Creates a new texture resource.
	 *
	 * @param name debugging name
	 * @param desc texture description
	 * @return GPU texture
	 */
	public GlRhiTexture createTexture(String name, TextureDesc desc) {
		GlDevice dsa = this.dsaFactory.getBufferBackend();

		int layers = desc.getArrayLayers();

		int target;
		if (desc.getUsageFlags().contains(TextureUsage.CUBE_COMPATIBLE)
		) {
			// Six faces per cube: 6 layers or fewer give a single cube map, more give a cube map
			// array, e.g. 12 layers become an array of two cubes.
			target = layers > 6 ? GL40C.GL_TEXTURE_CUBE_MAP_ARRAY : GL13C.GL_TEXTURE_CUBE_MAP;
		} else {
			target = GlEnums.textureTargetToGl(desc.getDimension(), layers, desc.getSamples());
		}

		int id = dsa.getTextureParameter(target);
		// Every path after this attach, including a throwing upload, reaches the finally call
		// below.
		dsa.attachTexture(this.stateManager, target, id);

		try {
			int mipLevels = desc.getMipLevels();
			dsa.uploadTextureDesc(target, id, desc);

			if (!desc.isMultisampled()) {
				// Levels are zero-based, so 5 mip levels give MAX_LEVEL and MAX_LOD of 4.
				// Multisample targets have a single level and reject these parameters, hence the
				// guard.
				dsa.setViewport(target, id, GL12C.GL_TEXTURE_MAX_LEVEL, mipLevels - 1);
				dsa.setViewport(target, id, GL12C.GL_TEXTURE_MIN_LOD, 0);
				dsa.setViewport(target, id, GL12C.GL_TEXTURE_MAX_LOD, mipLevels - 1);
			}
		} finally {
			dsa.bindFramebuffer(this.stateManager);
		}

		// Only reached after a successful upload. If the upload throws, the exception propagates
		// and no release callback is registered.
		Switchable reference = this.resourceTracker.submit(
			() -> RhiGlStateManager.instance.deleteTexture(id),
			String.format("FGlRhiTexture{%s}", name));

		// Multisampled and regular textures are checked against different capabilities for the
		// immutable-storage flag.
		boolean immutableStorage = desc.isMultisampled()
			? dsa.supportsClipping()
			: dsa.supportsDirectAccess();

		GlRhiTexture texture = createTextureObject(name, desc, reference, id, target, immutableStorage);
		this.dsaFactory.getDebugHelper().applyLabel(texture, name);

		return texture;
	}

	/**
	 * Creates a new texture view.
	 *
	 * @param texture texture to create a view of
	 * @param desc view description
	 * @return GPU texture view
	 */
	public TextureView4 createTextureView(RhiTexture texture, TextureViewDesc desc) {
		// Only GlRhiTexture is accepted. Any other RhiTexture implementation fails here with
		// ClassCastException.
		GlRhiTexture glTexture = (GlRhiTexture) texture;
		RhiTexture.ViewCounter refCounter = glTexture.getViewCounter();
		GlDevice dsa = this.dsaFactory.getBufferBackend();

		TextureDesc textureDesc = texture.getDescriptor();
		SubresourceRange subresourceRange = desc.resolveSubresourceRange(textureDesc);

		TextureFormat2 pixelFormat = desc.resolveFormat(textureDesc);

		// Without a format change or a swizzle (or texture view support) the view shares the texture's GL object
		if (!this.textureViewsSupported || !glTexture.isImmutableStorage()
				|| (pixelFormat == textureDesc.getFormat() && desc.isIdentitySwizzle())) {
			// A shared view still counts against the texture's view counter. Its release callback
			// only decrements that counter and never deletes the shared GL object.
			refCounter.addView();

			Switchable reference = this.resourceTracker.submit(
				refCounter::removeView,
				texture.getName() + " View");

			return new TextureView4(
				desc,
				glTexture,
				reference);
		}

		int target = switch (desc.getType()) {
			case TYPE_1D -> GL11C.GL_TEXTURE_1D;
			case TYPE_1D_ARRAY -> GL30C.GL_TEXTURE_1D_ARRAY;
			case TYPE_2D -> textureDesc.isMultisampled()
				? GL32C.GL_TEXTURE_2D_MULTISAMPLE
				: GL11C.GL_TEXTURE_2D;
			case TYPE_2D_ARRAY -> textureDesc.isMultisampled()
				? GL32C.GL_TEXTURE_2D_MULTISAMPLE_ARRAY
				: GL30C.GL_TEXTURE_2D_ARRAY;
			case TYPE_RECTANGLE -> GL31C.GL_TEXTURE_RECTANGLE;
			case TYPE_3D -> GL12C.GL_TEXTURE_3D;
			case TYPE_CUBE -> GL13C.GL_TEXTURE_CUBE_MAP;
			case TYPE_CUBE_ARRAY -> GL40C.GL_TEXTURE_CUBE_MAP_ARRAY;
		};

		int id = RhiGlStateManager.instance.getBoundTexture();

		int mipLevels = subresourceRange.getMipLevelCount();
		int baseMipLevel = subresourceRange.getBaseMipLevel();

		// Reached only when views are supported and the source has immutable storage, which
		// glTextureView requires. Level and layer ranges come from the resolved subresource range.
		ARBTextureView.glTextureView(
			id, target,
			glTexture.getGlId(),
			GlEnums.internalFormatToGl(pixelFormat),
			baseMipLevel, mipLevels,
			subresourceRange.getBaseArrayLayer(), subresourceRange.getArrayLayerCount());

		try {
			dsa.attachTexture(this.stateManager, target, id);

			// The four swizzle ints live on LWJGL's thread-local stack and are freed when this
			// block exits, so they must not be kept past the call.
			try (MemoryStack stack = MemoryStack.stackPush()) {
				dsa.readPixelsInt(target, id, GL33C.GL_TEXTURE_SWIZZLE_RGBA,
					stack.ints(
						GlEnums.swizzleToGl(desc.getRed(), GL11C.GL_RED),
						GlEnums.swizzleToGl(desc.getGreen(), GL11C.GL_GREEN),
						GlEnums.swizzleToGl(desc.getBlue(), GL11C.GL_BLUE),
						GlEnums.swizzleToGl(desc.getAlpha(), GL11C.GL_ALPHA)));
			}

			// View levels are renumbered from zero. A view of 3 levels starting at base level 2
			// therefore gets MIN_LOD 0 and MAX_LOD and MAX_LEVEL 2. Compare mode is reset to 0.
			if (!textureDesc.isMultisampled()) {
				dsa.setViewport(target, id, GL14C.GL_TEXTURE_COMPARE_MODE, 0);
				dsa.setViewport(target, id, GL12C.GL_TEXTURE_MIN_LOD, 0);
				dsa.setViewport(target, id, GL12C.GL_TEXTURE_MAX_LOD, mipLevels - 1);
				dsa.setViewport(target, id, GL12C.GL_TEXTURE_MAX_LEVEL, mipLevels - 1);
			}
		} finally {
			dsa.bindFramebuffer(this.stateManager);
		}

		// Counted only after GL setup succeeded. Release decrements the counter first, then
		// deletes the view's own GL object.
		refCounter.addView();

		Switchable reference = this.resourceTracker.submit(
			() -> {
				refCounter.removeView();
				RhiGlStateManager.instance.deleteTexture(id);
			},
			String.format("FGlRhiTextureView{%s}", texture.getName()));

		TextureView4 view = new TextureView4(
			desc,
			glTexture,
			reference,
			target, id);
		this.dsaFactory.getDebugHelper().applyLabel(view, texture.getName() + " View");

		return view;
	}

	/**
	 * Creates a new texture sampler.
	 *
	 * @param desc sampler description
	 * @return GPU sampler
	 */
	@Override
	public GpuSampler createTexture(SamplerDesc desc) {
		GlSamplerBackend dsa = this.dsaFactory.getSamplerBackend();
		String name = desc.toKeyString();

		int id = dsa.createSamplers();

		dsa.samplerParameter(id, GL11C.GL_TEXTURE_MIN_FILTER,
			GlEnums.minFilterToGl(desc.getMinFilter(), desc.getMipmapMode()));
		dsa.samplerParameter(id, GL11C.GL_TEXTURE_MAG_FILTER,
			GlEnums.magFilterToGl(desc.getMagFilter()));

		dsa.samplerParameter(id, GL11C.GL_TEXTURE_WRAP_S,
			GlEnums.addressModeToGl(desc.getAddressModeU()));
		dsa.samplerParameter(id, GL11C.GL_TEXTURE_WRAP_T,
			GlEnums.addressModeToGl(desc.getAddressModeV()));
		dsa.samplerParameter(id, GL12C.GL_TEXTURE_WRAP_R,
			GlEnums.addressModeToGl(desc.getAddressModeW()));

		dsa.samplerParameter(id, GL14C.GL_TEXTURE_LOD_BIAS, desc.getMipLodBias());

		float maxAnisotropy = desc.getMaxAnisotropy();
		// Values of 1.0 or less leave GL's default of 1.0, i.e. no anisotropic filtering.
		if (maxAnisotropy > 1.0f) {
			dsa.samplerParameter(id, EXTTextureFilterAnisotropic.GL_TEXTURE_MAX_ANISOTROPY_EXT, maxAnisotropy);
		}

		DepthFunction compareOp = desc.getCompareOp();
		// A null compare op turns depth comparison off, so the sampler returns plain texel values.
		if (compareOp != null) {
			dsa.samplerParameter(id, GL30C.GL_TEXTURE_COMPARE_MODE, GL30C.GL_COMPARE_REF_TO_TEXTURE);
			dsa.samplerParameter(id, GL30C.GL_TEXTURE_COMPARE_FUNC, GlEnums.compareOpToGl(compareOp));
		} else {
			dsa.samplerParameter(id, GL30C.GL_TEXTURE_COMPARE_MODE, GL11C.GL_NONE);
		}

		dsa.samplerParameter(id, GL12C.GL_TEXTURE_MIN_LOD, desc.getMinLod());
		dsa.samplerParameter(id, GL12C.GL_TEXTURE_MAX_LOD, desc.getMaxLod());

		Switchable reference = this.resourceTracker.submit(
			() -> dsa.deleteSamplers(id),
			String.format("FGlSampler{%s}", name));

		GlSampler sampler = new GlSampler(
			name, desc,
			reference,
			id);
		this.dsaFactory.getDebugHelper().applyLabel(sampler, name);

		return sampler;
	}

	/**
	 * Creates a new buffer resource.
	 *
	 * @param name debugging name
	 * @param desc description
	 * @return GPU buffer
	 */
	public GlRhiBuffer createBuffer2(String name, BufferDesc desc) {
		// No initial data and no staging.
		return createBufferWithStaging(name, desc, null, false);
	}

	/**
	 * Creates a new buffer resource and optionally loads the given data.
	 *
	 * @param name debugging name
	 * @param desc description
	 * @param initialData initial data
	 * @return GPU buffer
	 */
	public GlRhiBuffer createBufferWithData2(String name, BufferDesc desc, @Nullable ByteBuffer initialData) {
		return createBufferWithStaging(name, desc, initialData, false);
	}

	/**
	 * Creates a new buffer resource and optionally loads the given data.
	 *
	 * @param name debugging name
	 * @param desc description
	 * @param initialData initial data
	 * @param staging whether staging should be used
	 * @return GPU buffer
	 */
	public GlRhiBuffer createBufferWithStaging(String name, BufferDesc desc, @Nullable ByteBuffer initialData, boolean staging) {
		GlBufferOperations dsa = this.dsaFactory.getBufferStorage();

		int id = dsa.getBufferId();
		// initialData may be null. The staging flag is passed through unchanged.
		dsa.createBuffer(this.stateManager, desc, id, staging, initialData);

		// The release callback fetches the buffer storage again at release time instead of reusing
		// dsa.
		Switchable reference = this.resourceTracker.submit(
			() -> this.dsaFactory.getBufferStorage().bindBuffer(id),
			String.format("FGlRhiBuffer{%s}", name));

		GlRhiBuffer buffer = new GlRhiBuffer(name, desc, reference, this.stateManager,
			dsa, id);
		this.dsaFactory.getDebugHelper().applyLabel(buffer, name);

		return buffer;
	}

	/**
	 * Creates a new vertex array object.
	 *
	 * @param name debugging name
	 * @param desc description
	 * @return GPU vertex array object
	 */
	public GlVertexDeclaration createVertexArray(String name, VertexDeclaration desc) {
		RenderCommandSink dsa = this.dsaFactory.getVertexBackend();

		int vao = dsa.getLayer();

		Switchable reference = this.resourceTracker.submit(
			() -> GL32C.glDeleteVertexArrays(vao),
			String.format("FGlRhiVertexDeclaration{%s}", name));

		return new GlVertexDeclaration(name, desc, reference,
			this.stateManager, dsa, vao);
	}

	/**
	 * Creates a new program pipeline.
	 *
	 * @param name debugging name
	 * @param desc description
	 * @return program pipeline
	 */
	@Override
	public ManagedResource2 createPipelineProgram(String name, PipelineDesc desc)
		throws ConfigException {
		// A pipeline owns no GL object of its own. The empty callback only registers it for
		// tracking. The cast below throws if the shader program is not a ShaderProgram4.
		Switchable reference = this.resourceTracker.submit(
			() -> {},
			String.format("FGlRhiPipeline{%s}", name));

		return new RhiGlPipeline(desc, (ShaderProgram4) desc.getShaderProgram(), reference);
	}

	/**
	 * Wraps an existing external native texture object into an RHI texture.
	 *
	 * @param name debugging name
	 * @param nativeHandle native texture handle
	 * @param desc texture description
	 * @return RHI texture wrapping the provided native handle
	 */
	public GlRhiTexture importExternalTexture(String name, int nativeHandle, TextureDesc desc)
		throws ConfigException {
		// Zero and negative handles are rejected before any GL call is made.
		if (nativeHandle <= 0) {
			throw new ConfigException(String.format("Invalid native handle: %d", nativeHandle));
		}

		if (!GL32C.glIsTexture(nativeHandle)) {
			throw new ConfigException(String.format("Native handle %d is not a valid GL texture", nativeHandle));
		}

		int arrayLayers = desc.getArrayLayers();

		int target;
		if (desc.getUsageFlags().contains(TextureUsage.CUBE_COMPATIBLE)) {
			target = arrayLayers > 6 ? GL40C.GL_TEXTURE_CUBE_MAP_ARRAY : GL13C.GL_TEXTURE_CUBE_MAP;
		} else {
			target = GlEnums.textureTargetToGl(desc.getDimension(), arrayLayers, desc.getSamples());
		}

		GlDevice dsa = this.dsaFactory.getBufferBackend();
		dsa.attachTexture(this.stateManager, target, nativeHandle);

		boolean immutable;
		try {
			// Short-circuits so the immutable-format query only runs when texture storage is
			// supported. Otherwise the texture is treated as mutable.
			immutable = this.capabilities.isTextureStorageSupported() &&
				dsa.getLevelInt(target, nativeHandle, GL42C.GL_TEXTURE_IMMUTABLE_FORMAT) == GL11C.GL_TRUE;
		} finally {
			dsa.bindFramebuffer(this.stateManager);
		}

		// getCurrent() registers no release callback, so nothing here ever deletes the imported GL
		// texture.
		Switchable resourceRef = this.resourceTracker.current();

		return createTextureObject("External/" + name, desc, resourceRef, nativeHandle, target, immutable);
	}

	/**
	 * Retrieves the properties of an already existing native texture, and imports it into the system.
	 *
	 * @param name debugging name
	 * @param nativeHandle native texture handle
	 * @return RHI texture for the native handle
	 */
	public GlRhiTexture importNativeTexture(String name, int nativeHandle)
		throws ConfigException {
		if (nativeHandle <= 0) {
			throw new ConfigException(String.format("Invalid native handle: %d", nativeHandle));
		}

		if (!GL32C.glIsTexture(nativeHandle)) {
			throw new ConfigException(String.format("Native handle %d is not a valid GL texture", nativeHandle));
		}

		GlDevice dsa = this.dsaFactory.getBufferBackend();
		// The handle is always queried as a 2D texture, and the resulting descriptor is always 2D
		// with one layer and one sample.
		dsa.attachTexture(this.stateManager, GL11C.GL_TEXTURE_2D, nativeHandle);

		int maxLevel;
		int baseLevel;
		int width;
		int height;
		int internalFormat;
		try {
			maxLevel = dsa.getLevelInt(GL11C.GL_TEXTURE_2D, nativeHandle, GL12C.GL_TEXTURE_MAX_LEVEL);
			// 1000 is the GL default, meaning the max level was never set
			if (maxLevel == 1000) {
				// This also writes MAX_LEVEL on the caller's texture, so GL state matches the
				// single-level descriptor.
				maxLevel = 0;
				dsa.setViewport(GL11C.GL_TEXTURE_2D, nativeHandle, GL12C.GL_TEXTURE_MAX_LEVEL, maxLevel);
			}

			baseLevel = dsa.getLevelInt(GL11C.GL_TEXTURE_2D, nativeHandle, GL12C.GL_TEXTURE_BASE_LEVEL);
			// Size and format are read at the base level, not at level 0.
			width = dsa.getImageLevel(GL11C.GL_TEXTURE_2D, nativeHandle, baseLevel, GL11C.GL_TEXTURE_WIDTH);
			height = dsa.getImageLevel(GL11C.GL_TEXTURE_2D, nativeHandle, baseLevel, GL11C.GL_TEXTURE_HEIGHT);
			internalFormat = dsa.getImageLevel(GL11C.GL_TEXTURE_2D, nativeHandle, baseLevel, GL11C.GL_TEXTURE_INTERNAL_FORMAT);
		} finally {
			dsa.bindFramebuffer(this.stateManager);
		}

		// maxLevel 4 with baseLevel 0 gives 5 levels. maxLevel 0 with baseLevel 2 gives -1, which
		// the max raises to 1. The result is then capped at what computeMipLevels allows for the
		// size.
		int mipmapLevels = Math.max(1, maxLevel - baseLevel + 1);
		mipmapLevels = Math.min(mipmapLevels, TextureDesc.computeMipLevels(width, height));

		TextureDesc.TextureDescBuilder builder = TextureDesc.builder()
			.dimension(TextureTarget.TEXTURE_2D)
			.addFlags(ResourceStates.transferDstSampled)
			.width(width)
			.height(height)
			.depth(1)
			.arrayLayers(1)
			.mipLevels(mipmapLevels)
			.samples(1)
			.format(GlEnums.internalFormatFromGl(internalFormat))
			.addFlagArray(TextureUsage.TRANSFER_DST, TextureUsage.TRANSFER_SRC, TextureUsage.SHADER_RESOURCE, TextureUsage.RENDER_TARGET);

		TextureDesc desc = builder.build();
		desc.validate();

		// The handle checks run again inside importExternalTexture.
		return importExternalTexture(name, nativeHandle, desc);
	}

	/**
	 * Wraps an already existing native texture based on the dimension descriptor
	 *
	 * @param glId GL texture handle
	 * @param dimension texture dimension
	 * @return RHI texture for the native handle
	 */
	public GlRhiTexture wrapExternalTextureByDimension(int glId, TextureTarget dimension) {
		Switchable resourceRef = this.resourceTracker.current();
		// Width and height come from the shared 1x1 default descriptor, not from the GL texture.
		// The target is derived for 1 layer and 1 sample.
		TextureDesc desc = defaultDescriptors.get(dimension);

		return createTextureObject("External/" + glId,
			desc,
			resourceRef,
			glId, GlEnums.textureTargetToGl(dimension, 1, 1),
			false);
	}

	/**
	 * The EnumMap gets an entry for every constant, so lookups with a non-null dimension never
	 * return null. It is wrapped unmodifiable because the map is static and shared.
	 */
	private static Map<TextureTarget, TextureDesc> createDefaultDescriptors() {
		Map<TextureTarget, TextureDesc> descs = new EnumMap<>(TextureTarget.class);

		for (TextureTarget dimension : TextureTarget.values()) {
			descs.put(dimension, TextureDesc.builder()
				.width(1)
				.height(1)
				.dimension(dimension)
				.build());
		}

		return Collections.unmodifiableMap(descs);
	}

	/**
	 * Wraps an existing external native texture view into an RHI texture view.
	 *
	 * @param nativeHandle native texture handle
	 * @param texture texture to create a view of
	 * @param desc view description
	 * @return GPU texture view
	 */
	public TextureView4 wrapExternalTextureView(RhiTexture texture, int nativeHandle, TextureViewDesc desc)
		throws ConfigException {
		if (nativeHandle <= 0) {
			throw new ConfigException(String.format("Invalid native handle: %d", nativeHandle));
		}

		if (!GL32C.glIsTexture(nativeHandle)) {
			throw new ConfigException(String.format("Native handle %d is not a valid GL texture", nativeHandle));
		}

		GlRhiTexture glTex = (GlRhiTexture)texture;
		// No release callback is registered, and the view takes the parent texture's target rather
		// than one derived from desc.
		Switchable resourceRef = this.resourceTracker.current();

		return new TextureView4(
			desc,
			glTex,
			resourceRef,
			glTex.getTarget(), nativeHandle);
	}

	/**
	 * Wraps an existing native texture view using the texture's default view
	 * description
	 *
	 * @param texture already existing OpenGL texture
	 * @param nativeHandle native texture view handle
	 * @return texture view for the native handle
	 */
	@Override
	public TextureView2 bindBuffer(RhiTexture texture, int nativeHandle) {
		// Unlike wrapExternalTextureView, the handle is not validated here.
		GlRhiTexture glTex = (GlRhiTexture)texture;
		Switchable resourceRef = this.resourceTracker.current();

		return new TextureView4(glTex.getDescriptor().createViewInfo(),
			glTex,
			resourceRef,
			glTex.getTarget(), nativeHandle);
	}

	/**
	 * Wraps an already existing native handle as a buffer
	 *
	 * @param name debugging name
	 * @param nativeHandle native buffer handle
	 * @param desc buffer description
	 * @return buffer representative of the handle
	 */
	@Override
	public GpuBuffer2 createIndexedView(String name, int nativeHandle, BufferDesc desc) throws ConfigException {
		if (nativeHandle <= 0) {
			throw new ConfigException(String.format("Invalid native handle: %d", nativeHandle));
		}

		// glIsBuffer is false for any name that is not currently a buffer object, so the handle is
		// rejected here.
		if (!GL32C.glIsBuffer(nativeHandle)) {
			throw new ConfigException(String.format("Native handle %d is not a valid GL BUFFER", nativeHandle));
		}

		Switchable resourceRef = this.resourceTracker.current();

		return new GlRhiBuffer("External/" + name, desc, resourceRef,
			this.stateManager, this.dsaFactory.getBufferStorage(), nativeHandle);
	}

	/**
	 * Implicitly wraps an already existing native buffer
	 *
	 * @param nativeHandle native buffer handle
	 * @param desc builder which is used to describe the buffer
	 * @return buffer representative of the handle
	 */
	@Override
	public GpuBuffer2 createView(int nativeHandle, BufferDesc desc) {
		Switchable resourceRef = this.resourceTracker.current();

		// No handle validation. The name is derived from the handle, e.g. 7 becomes "External/7".
		return new GlRhiBuffer("External/" + nativeHandle, desc, resourceRef,
			this.stateManager, this.dsaFactory.getBufferStorage(), nativeHandle);
	}

	/**
	 * Vulkan images cannot be wrapped by the OpenGL backend.
	 *
	 * @throws UnsupportedOperationException always
	 */
	@Override
	public RhiTexture createLongBuffer(String name, long vkImage, int aspectMask, TextureDesc desc) {
		// Vulkan handles have no meaning in the OpenGL backend. Every Vulkan-wrapping entry point
		// below throws in the same way.
		throw new UnsupportedOperationException();
	}

	@Override
	public RhiTexture createRangeBuffer(long vkImage, int aspectMask) {
		throw new UnsupportedOperationException();
	}

	@Override
	public TextureView2 attachRangeBuffer(RhiTexture texture, long vkImageView, TextureViewDesc desc) {
		throw new UnsupportedOperationException();
	}

	@Override
	public TextureView2 bindRange(RhiTexture texture, long vkImageView) {
		throw new UnsupportedOperationException();
	}

	@Override
	public GpuBuffer2 createLongView(String name, long vkBuffer, BufferDesc desc) {
		throw new UnsupportedOperationException();
	}

	@Override
	public GpuBuffer2 createLongHandleView(long vkBuffer, BufferDesc desc) {
		throw new UnsupportedOperationException();
	}

	/**
	 * Creates a new framebuffer.
	 *
	 * @param name debugging name
	 * @return framebuffer
	 */
	public GlFramebuffer createFramebuffer(String name) {
		GlDriver fboDsa = this.dsaFactory.getPixelBackend();

		int fboId = fboDsa.getHandle();

		// The label uses the same "[id] name" form as shaders and programs.
		Switchable ref = this.resourceTracker.submit(
			() -> GL32C.glDeleteFramebuffers(fboId),
			String.format("FGlFramebuffer{%s}", name));

		GlFramebuffer framebuffer = new GlFramebuffer(new GlResource.CreateInfo(name, fboId, ref));
		this.dsaFactory.getDebugHelper().applyLabel(framebuffer, "[" + fboId + "] " + name);

		return framebuffer;
	}

	/**
	 * Creates a new renderbuffer, multisampled when the sample count is above one.
	 *
	 * @param name debugging name
	 * @param sampleCount sample count
	 * @param format surface format
	 * @param width surface width
	 * @param height surface height
	 * @return renderbuffer
	 */
	public GlRenderbuffer createRenderbufferMultisample(String name, int sampleCount, TextureFormat2 format, int width, int height) {
		GlDrawBackend dsa = this.dsaFactory.getTextureBackend();

		int glId = dsa.getBufferId();
		dsa.bindIndexed(this.stateManager, glId);

		try {
			// Counts above one get multisampled storage. 1, and also 0 or negative counts, get
			// single-sample storage.
			if (sampleCount > 1) {
				dsa.setScissorRegion(glId, sampleCount,
					GlEnums.internalFormatToGl(format),
					width, height);
			} else {
				dsa.setViewport(glId,
					GlEnums.internalFormatToGl(format),
					width, height);
			}
		} finally {
			// Runs whether or not storage allocation throws.
			dsa.bindDefault(this.stateManager);
		}

		Switchable ref = this.resourceTracker.submit(
			() -> GL32C.glDeleteRenderbuffers(glId),
			String.format("FGlRenderbuffer{%s}", name));

		GlRenderbuffer renderbuffer = new GlRenderbuffer(new GlResource.CreateInfo(name, glId, ref),
			format, width, height, sampleCount);
		this.dsaFactory.getDebugHelper().applyLabel(renderbuffer, "[" + glId + "] " + name);

		return renderbuffer;
	}

	/**
	 * Creates a new renderbuffer.
	 *
	 * @param name debugging name
	 * @param format surface format
	 * @param width surface width
	 * @param height surface height
	 * @return renderbuffer
	 */
	public GlRenderbuffer createRenderbuffer(String name, TextureFormat2 format, int width, int height) {
		// A sample count of 1 selects the single-sample path.
		return createRenderbufferMultisample(name, 1, format, width, height);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void endFrame() {

	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void swapBuffers() {
		// Pending transfers are flushed first, then the frame allocator is discarded.
		this.commandContext.flushPending();
		this.frameTracker.discard();
	}

	/**
	 * Returns the latest fence of the command context, if any.
	 *
	 * @return fence, or {@code null}
	 */
	@Nullable
	public TransferFuture getCurrentContext() {
		return this.commandContext.fence();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void release() {
		// Only the transfer queue is closed here. Objects registered with the resource tracker are
		// not released by this method.
		this.commandContext.close();
	}

	public RenderDeviceCaps getCapabilities() {
		return this.capabilities;
	}

	public GlStateSnapshot getStateManager() {
		return this.stateManager;
	}

	public FramebufferPool getResourceCache() {
		return this.resourceCache;
	}

	public GlDsaFactory getDsaFactory() {
		return this.dsaFactory;
	}

	public GlRhiCommandContext getBindingFactory() {
		return this.bindingFactory;
	}

	@Override
	public BufferAllocator getFeatures() {
		return this.frameTracker;
	}

	public GlTransferQueue getCommandContext() {
		return this.commandContext;
	}

	@Override
	public DrawCommandFactory getSurface() {
		return getCommandContext();
	}

	@Override
	public CommandEncoder2 getCommandQueue() {
		return getBindingFactory();
	}

	@Override
	public TextureView2 attachIndexedBuffer(RhiTexture texture, int nativeHandle, TextureViewDesc desc) throws ConfigException {
		return wrapExternalTextureView(texture, nativeHandle, desc);
	}

	@Override
	public RhiTexture createHandle(int glId, TextureTarget dimension) {
		return wrapExternalTextureByDimension(glId, dimension);
	}

	@Override
	public RhiTexture createSizedBuffer(String name, int nativeHandle) throws ConfigException {
		return importNativeTexture(name, nativeHandle);
	}

	@Override
	public RhiTexture createIndexedBuffer(String name, int nativeHandle, TextureDesc desc) throws ConfigException {
		return importExternalTexture(name, nativeHandle, desc);
	}

	@Override
	public VertexBufferBase createShader(String name, VertexDeclaration desc) throws ConfigException {
		return createVertexArray(name, desc);
	}

	@Override
	public GpuBuffer2 createBufferWithData(String name, BufferDesc desc, @Nullable ByteBuffer buffer) throws ConfigException {
		return createBufferWithData2(name, desc, buffer);
	}

	@Override
	public GpuBuffer2 createBuffer(String name, BufferDesc desc) throws ConfigException {
		return createBuffer2(name, desc);
	}

	@Override
	public TextureView2 attachBuffer(RhiTexture texture, TextureViewDesc desc) throws ConfigException {
		return createTextureView(texture, desc);
	}

	@Override
	public RhiTexture createProgram(String name, TextureDesc desc) throws ConfigException {
		return createTexture(name, desc);
	}

	@Override
	public DeviceCapabilities getContext() {
		return getCapabilities();
	}
}
