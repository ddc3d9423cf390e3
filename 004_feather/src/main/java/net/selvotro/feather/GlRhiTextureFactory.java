package net.selvotro.feather;

import java.nio.ByteBuffer;

import org.jetbrains.annotations.Nullable;
import org.lwjgl.opengl.GL;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL12;
import org.lwjgl.opengl.GL13;
import org.lwjgl.opengl.GL32;
import org.lwjgl.opengl.GL40;
import org.lwjgl.opengl.GL42;

/**
 * Factory methods for creating {@link GlRhiTexture} instances.
 * <p>
 * Validates the descriptor, allocates the GL storage and returns a configured
 * texture handle, or {@code null} if creation fails.
 * </p>
 * <p>
 * <strong>Factory Methods:</strong>
 * </p>
 * <ul>
 *   <li>{@link #createImmutable} - Create texture with storage pre-allocated (supports MSAA)</li>
 *   <li>{@link #createMutable} - Create mutable texture with levels allocated</li>
 *   <li>{@link #wrapNativeTexture} - Wrap existing OpenGL texture (interop)</li>
 * </ul>
 *
 * @see GlRhiTexture
 */
final class GlRhiTextureFactory {

    private static final NamedPreconditions LOGGER = Assertions.assertThat("GlRhiTextureFactory");

    private GlRhiTextureFactory() {
    }

    /**
     * Creates a texture with all storage pre-allocated.
     *
     * <p>
     * Storage is allocated through the texture backend, or as multisample
     * storage for MSAA descriptors. No pixel data is uploaded.
     * </p>
     *
     * @param name texture name
     * @param stateManager state manager for post-creation restoration (must not be null)
     * @param desc texture descriptor specifying format, dimensions, mip levels
     * @param filter initial sampling configuration, or null for defaults
     * @return new texture, or {@code null} if creation fails
     */
    @Nullable
    static GlRhiTexture createImmutable(String name,
                                        RenderStateListener stateManager,
                                        RhiTextureDesc desc,
                                        @Nullable TextureFilter filter) {
        // Each null check comes before any use of the argument, and desc is checked before isValid
        // is called on it. The return after each throw keeps the null-on-failure result if the
        // call returns instead of throwing.
        if (name == null) {
            LOGGER.throwIllegalArgument("name cannot be null");
            return null;
        }
        if (stateManager == null) {
            LOGGER.throwIllegalArgument("stateManager cannot be null");
            return null;
        }
        if (desc == null) {
            LOGGER.throwIllegalArgument("desc cannot be null");
            return null;
        }
        if (!desc.isValid()) {
            LOGGER.throwIllegalArgument("Invalid texture descriptor: {}", desc);
            return null;
        }

        TextureBackend backend = GlCompatBridge.getInstance().getTextureBackend();

        // This call sits outside the try, so an IllegalArgumentException from getTextureTarget for
        // an unsupported MSAA dimension reaches the caller instead of becoming null. The returned
        // value is used as the GL texture name from here on: storage is allocated on it, the leak
        // handle deletes it, and the catch deletes it.
        int capturedTarget = backend.createTexture(getTextureTarget(desc));

        try {
            allocateStorage(stateManager, backend, capturedTarget, desc);

            TextureTarget2 bindingType = getBindingType(desc);

            LeakHandle leakHandle = createCleanupHandle(name, capturedTarget);

            return new GlRhiTexture(name, desc, filter, capturedTarget, leakHandle, true, bindingType);
        } catch (Exception e) {

            // No leak handle owns the name yet when allocation fails, so it is deleted here;
            // otherwise the GL texture would stay allocated with nothing referring to it.
            GL11.glDeleteTextures(capturedTarget);
            LOGGER.logFormat("Failed to create texture {}: {}", name, e.getMessage());
            return null;
        }
    }

    /**
     * Creates a mutable texture with levels allocated for upload.
     *
     * <p>
     * Creates a texture and allocates all mip level storage, making it ready
     * for upload operations. MSAA textures are not supported for mutable
     * textures.
     * </p>
     *
     * @param name texture name
     * @param stateManager state manager for post-creation restoration (must not be null)
     * @param desc texture descriptor specifying format and dimensions
     * @param filter initial sampling configuration, or null for defaults
     * @return new mutable texture, or {@code null} if creation fails
     */
    @Nullable
    static GlRhiTexture createMutable(String name,
                                      RenderStateListener stateManager,
                                      RhiTextureDesc desc,
                                      @Nullable TextureFilter filter) {
        if (name == null) {
            LOGGER.throwIllegalArgument("name cannot be null");
            return null;
        }
        if (stateManager == null) {
            LOGGER.throwIllegalArgument("stateManager cannot be null");
            return null;
        }
        if (desc == null) {
            LOGGER.throwIllegalArgument("desc cannot be null");
            return null;
        }
        if (!desc.isValid()) {
            LOGGER.throwIllegalArgument("Invalid texture descriptor: {}", desc);
            return null;
        }
        // allocateLevels only issues glTexImage2D/3D and has no multisample path, so MSAA
        // descriptors are turned away before a GL name is generated.
        if (desc.isMultisampled()) {
            LOGGER.throwIllegalArgument(
                "Mutable textures do not support MSAA. Use createImmutable() instead."
            );
            return null;
        }

        int dimension = desc.getGlTarget();

        int handle = GL11.glGenTextures();

        try {
            TextureTarget2 bindingType = desc.getDimension().toBindingType();
            // onSetDepthFunc and onDisableCull are paired around every bind in this class. Once
            // the first has run, both the success path and the catch call the second.
            stateManager.onSetDepthFunc(dimension);
            GlStateUtil.bindTexture(dimension, handle);


            // glTexImage calls act on whatever texture is bound to the target, so this relies on
            // the bind just above using the same desc.getGlTarget() value.
            allocateLevels(desc);

            LeakHandle leakHandle = createCleanupHandle(name, handle);
            GlRhiTexture texture = new GlRhiTexture(name, desc, filter, handle, leakHandle, false, bindingType);

            // This runs after the texture object exists. A constructor failure lands in the catch,
            // which deletes the name and still calls onDisableCull.
            stateManager.onDisableCull();

            return texture;
        } catch (Exception e) {

            GL11.glDeleteTextures(handle);
            stateManager.onDisableCull();
            LOGGER.logFormat("Failed to create mutable texture {}: {}", name, e.getMessage());
            return null;
        }
    }

    /**
     * Wraps an existing OpenGL texture.
     *
     * <p>
     * Wraps a texture created by external code without taking
     * ownership; the returned texture gets a no-op leak handle.
     * </p>
     *
     * @param name texture name (for debugging)
     * @param handle native GL texture handle (must be valid)
     * @param desc texture descriptor describing texture properties
     * @param filter optional custom sampler configuration
     * @return wrapped texture handle, or null if wrapping fails
     */
    @Nullable
    static GlRhiTexture wrapNativeTexture(String name,
                                          int handle,
                                          RhiTextureDesc desc,
                                          @Nullable TextureFilter filter) {

        if (name == null) {
            LOGGER.throwIllegalArgument("name cannot be null");
            return null;
        }
        if (desc == null) {
            LOGGER.throwIllegalArgument("desc cannot be null");
            return null;
        }
        // GL texture names are positive, and 0 names the default texture. Checking this first
        // avoids a GL call for values that can never be valid.
        if (handle <= 0) {
            LOGGER.throwIllegalArgument("Invalid native handle: {}", handle);
            return null;
        }
        if (!GL11.glIsTexture(handle)) {
            LOGGER.throwIllegalArgument("Native handle {} is not a valid GL texture", handle);
            return null;
        }
        if (!desc.isValid()) {
            LOGGER.throwIllegalArgument("Invalid texture descriptor: {}", desc);
            return null;
        }

        // External code may have created the wrapped texture either way, so its mutability is read
        // from GL rather than assumed.
        boolean immutable = hasImmutableStorage(handle, desc);

        TextureTarget2 bindingType = getBindingType(desc);

        // The factory does not own this texture, so no delete action is registered for it, unlike
        // createCleanupHandle.
        LeakHandle leakHandle = LeakTracker.getInstance().getNoOpHandle();

        GlRhiTexture texture = new GlRhiTexture(name, desc, null, handle, leakHandle, immutable, bindingType);
        texture.assignSampler(filter);

        return texture;
    }

    /**
     * Creates a {@link LeakHandle} that owns the GL texture.
     *
     * <p>
     * The tracked cleanup action deletes the texture.
     * </p>
     *
     * @param name texture name (for debugging)
     * @param handle native GL texture handle to delete
     * @return leak handle managing texture lifetime
     */
    private static LeakHandle createCleanupHandle(String name, int handle) {
        // The lambda captures only the int name, so the cleanup action does not keep the texture
        // object reachable. The texture name appears in the tracker's label.
        return LeakTracker.getInstance().track(
            () -> GL11.glDeleteTextures(handle),
            "GlRhiTexture{%s}".formatted(name)
        );
    }

    /**
     * Computes the GL texture target for binding.
     * Multisample textures require the multisample target.
     *
     * @param desc texture descriptor
     * @return GL texture target (GL_TEXTURE_2D_MULTISAMPLE or GL_TEXTURE_2D_MULTISAMPLE_ARRAY or regular)
     */
    static int getTextureTarget(RhiTextureDesc desc) {
        if (desc.isMultisampled()) {
            return switch (desc.getDimension()) {
                case TEXTURE_2D -> GL32.GL_TEXTURE_2D_MULTISAMPLE;
                case TEXTURE_2D_ARRAY -> GL32.GL_TEXTURE_2D_MULTISAMPLE_ARRAY;
                default -> throw new IllegalArgumentException(
                    "MSAA not supported for dimension: " + desc.getDimension()
                );
            };
        }
        return desc.getGlTarget();
    }

    /**
     * Returns the {@link TextureTarget2} for the given descriptor, switching to the
     * multisample variant when {@link RhiTextureDesc#isMultisampled()} is {@code true}.
     *
     * @param desc texture descriptor describing dimension and MSAA state
     * @return {@link TextureTarget2#TEXTURE_2D_MULTISAMPLE} or
     * {@link TextureTarget2#TEXTURE_2D_MULTISAMPLE_ARRAY} for MSAA, otherwise
     * the dimension's {@code toBindingType()} result
     */
    static TextureTarget2 getBindingType(RhiTextureDesc desc) {
        // This must stay in step with getTextureTarget so the binding type matches the GL target
        // the storage was allocated on.
        if (desc.isMultisampled()) {
            return switch (desc.getDimension()) {
                case TEXTURE_2D -> TextureTarget2.TEXTURE_2D_MULTISAMPLE;
                case TEXTURE_2D_ARRAY -> TextureTarget2.TEXTURE_2D_MULTISAMPLE_ARRAY;
                default -> throw new IllegalArgumentException(
                    "MSAA not supported for dimension: " + desc.getDimension()
                );
            };
        }

        return desc.getDimension().toBindingType();
    }

    /**
     * Allocates texture storage based on descriptor.
     *
     * <p>
     * Allocates {@link RhiTextureDesc#getNumMips()} mip levels,
     * or multisample storage for MSAA textures.
     * </p>
     *
     * @param stateManager state manager for binding
     * @param backend texture backend for storage allocation
     * @param handle GL texture receiving the storage
     * @param texture texture descriptor
     */
    private static void allocateStorage(RenderStateListener stateManager,
                                        TextureBackend backend,
                                        int handle,
                                        RhiTextureDesc texture) {
        int format = getPixelFormat(texture.getFormat());
        int type = getPixelType(texture.getFormat());
        int levelCount = texture.getNumMips();
        int internalFormat = texture.getFormat().getGlEnum();

        // The MSAA branches ignore levelCount, format and type, because multisample storage has a
        // single level and takes no pixel transfer.
        switch (texture.getDimension()) {
            case TEXTURE_2D:
                if (texture.isMultisampled()) {
                    allocateMultisampleTexture2d(stateManager, handle, texture);
                } else {
                    backend.storeImage(
                        stateManager,
                        handle,
                        levelCount, internalFormat,
                        texture.getWidth(), texture.getHeight(),
                        format, type
                    );
                }
                break;

            case TEXTURE_2D_ARRAY:
                if (texture.isMultisampled()) {
                    allocateMultisampleTexture2dArray(stateManager, handle, texture);
                } else {
                    backend.storeImage3D(
                        stateManager,
                        handle,
                        levelCount, internalFormat,
                        texture.getWidth(), texture.getHeight(), texture.getArraySize(),
                        format, type
                    );
                }
                break;

            case TEXTURE_3D:
                backend.storeImage3D(
                    stateManager,
                    handle,
                    levelCount, internalFormat,
                    texture.getWidth(), texture.getHeight(), texture.getDepth(),
                    format, type
                );
                break;

            case TEXTURE_CUBE:
                allocateCubeFaces(stateManager, handle, texture, format, type);
                break;

            case TEXTURE_CUBE_ARRAY:
                allocateCubeArrayFaces(stateManager, handle, texture, format, type);
                break;
            // Any other dimension falls through without allocating storage or reporting an error.
            default:
                break;
        }
    }

    /**
     * Allocates levels for mutable texture.
     *
     * <p>
     * Should not be called for MSAA textures.
     * </p>
     *
     * @param texture texture descriptor
     */
    private static void allocateLevels(RhiTextureDesc texture) {
        int target = texture.getGlTarget();
        int format = getPixelFormat(texture.getFormat());
        int type = getPixelType(texture.getFormat());
        int internalFormat = texture.getFormat().getGlEnum();
        int levelCount = texture.getNumMips();

        switch (texture.getDimension()) {
            case TEXTURE_2D:
                // Each level halves the base size, clamped to 1. For a 300x100 texture, level 2 is
                // 75x25 and level 7 is 2x1, since 100 >> 7 is 0.
                for (int level = 0; level < levelCount; level++) {
                    GL11.glTexImage2D(target, level, internalFormat,
                        Math.max(1, texture.getWidth() >> level),
                        Math.max(1, texture.getHeight() >> level),
                        0, format, type, (ByteBuffer) null
                    );
                }
                break;

            case TEXTURE_2D_ARRAY:
                // The layer count stays the same at every level; only width and height shrink.
                for (int level = 0; level < levelCount; level++) {
                    GL12.glTexImage3D(target, level, internalFormat,
                        Math.max(1, texture.getWidth() >> level),
                        Math.max(1, texture.getHeight() >> level),
                        texture.getArraySize(),
                        0, format, type, (ByteBuffer) null
                    );
                }
                break;

            case TEXTURE_3D:
                // Unlike array layers, a 3D texture's depth also halves per level, clamped to 1.
                for (int level = 0; level < levelCount; level++) {
                    GL12.glTexImage3D(target, level, internalFormat,
                        Math.max(1, texture.getWidth() >> level),
                        Math.max(1, texture.getHeight() >> level),
                        Math.max(1, texture.getDepth() >> level),
                        0, format, type, (ByteBuffer) null
                    );
                }
                break;

            case TEXTURE_CUBE:
                for (int level = 0; level < levelCount; level++) {
                    // Cube faces are square here: the width is used for both sides and the height
                    // is ignored.
                    int size = Math.max(1, texture.getWidth() >> level);
                    for (int face = 0; face < 6; face++) {
                        // The six cube face targets are consecutive GL enums (+X, -X, +Y, -Y, +Z,
                        // -Z), so adding face 0 to 5 walks all of them.
                        GL11.glTexImage2D(GL13.GL_TEXTURE_CUBE_MAP_POSITIVE_X + face, level, internalFormat,
                            size, size, 0, format, type, (ByteBuffer) null
                        );
                    }
                }
                break;

            case TEXTURE_CUBE_ARRAY: {
                // 6 cube faces per array element
                int arrayedSize = texture.getArraySize() * 6;
                // The face-layer count goes unchanged to every level, while the square face size
                // halves. An array size of 4 gives 24 layers at each level.
                for (int level = 0; level < levelCount; level++) {
                    int size = Math.max(1, texture.getWidth() >> level);
                    GL12.glTexImage3D(target, level, internalFormat,
                        size, size, arrayedSize,
                        0, format, type, (ByteBuffer) null
                    );
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Allocates multisampled 2D texture storage.
     *
     * <p>
     * Binds the texture as a multisampled 2D texture and allocates its storage.
     * </p>
     *
     * @param stateManager state manager for binding
     * @param handle GL texture receiving the storage
     * @param texture texture descriptor
     */
    private static void allocateMultisampleTexture2d(RenderStateListener stateManager, int handle, RhiTextureDesc texture) {
        int target = GL32.GL_TEXTURE_2D_MULTISAMPLE;
        // This runs before the try, so if it throws, the matching onDisableCull is skipped.
        // Everything after it, including a failed bind, still reaches the finally.
        stateManager.onSetDepthFunc(target);

        try {
            GlStateUtil.bindTexture(target, handle);
            // The final true asks GL to use the same sample locations and sample count for every
            // texel.
            GL32.glTexImage2DMultisample(target,
                texture.getNumSamples(),
                texture.getFormat().getGlEnum(),
                texture.getWidth(), texture.getHeight(), true
            );
        } finally {
            stateManager.onDisableCull();
        }
    }

    /**
     * Allocates multisampled 2D texture array storage.
     *
     * <p>
     * Binds the texture as a multisampled 2D texture array and allocates its storage.
     * </p>
     *
     * @param stateManager state manager for binding
     * @param handle GL texture receiving the storage
     * @param texture texture descriptor
     */
    private static void allocateMultisampleTexture2dArray(RenderStateListener stateManager, int handle, RhiTextureDesc texture) {
        int target = GL32.GL_TEXTURE_2D_MULTISAMPLE_ARRAY;
        stateManager.onSetDepthFunc(target);

        try {
            GlStateUtil.bindTexture(target, handle);
            GL32.glTexImage3DMultisample(target,
                texture.getNumSamples(),
                texture.getFormat().getGlEnum(),
                texture.getWidth(), texture.getHeight(), texture.getArraySize(), true
            );
        } finally {
            stateManager.onDisableCull();
        }
    }

    /**
     * Allocates cube map face storage.
     *
     * <p>
     * Binds a cube map texture and allocates storage for all 6 faces
     * at each mipmap level, using texture storage when available.
     * </p>
     *
     * @param stateManager state manager for binding
     * @param handle GL texture receiving the storage
     * @param texture texture descriptor
     * @param format pixel format enum
     * @param type pixel data type enum
     */
    private static void allocateCubeFaces(RenderStateListener stateManager,
                                          int handle,
                                          RhiTextureDesc texture,
                                          int format, int type) {
        int target = GL13.GL_TEXTURE_CUBE_MAP;
        stateManager.onSetDepthFunc(target);

        try {
            GlStateUtil.bindTexture(target, handle);

            // glTexStorage2D allocates every level of all six faces in one call and makes the
            // storage immutable. The fallback builds the same level chain face by face with
            // glTexImage2D and leaves it mutable.
            if (GL.getCapabilities().OpenGL42 || GL.getCapabilities().GL_ARB_texture_storage) {
                GL42.glTexStorage2D(target,
                    texture.getNumMips(),
                    texture.getFormat().getGlEnum(),
                    texture.getWidth(), texture.getHeight()
                );
            } else {
                for (int face = 0; face < 6; face++) {
                    int faceTarget = GL13.GL_TEXTURE_CUBE_MAP_POSITIVE_X + face;
                    for (int level = 0; level < texture.getNumMips(); level++) {
                        int w = Math.max(1, texture.getWidth() >> level);
                        int h = Math.max(1, texture.getHeight() >> level);

                        GL11.glTexImage2D(faceTarget, level,
                            texture.getFormat().getGlEnum(),
                            w, h, 0, format, type, (ByteBuffer) null
                        );
                    }
                }
            }
        } finally {
            stateManager.onDisableCull();
        }
    }

    /**
     * Allocates cube map array face storage.
     *
     * <p>
     * Binds a cube map array texture and allocates its storage.
     * </p>
     *
     * @param stateManager state manager for binding
     * @param handle GL texture receiving the storage
     * @param texture texture descriptor
     * @param format pixel format enum
     * @param type pixel data type enum
     */
    private static void allocateCubeArrayFaces(RenderStateListener stateManager,
                                               int handle,
                                               RhiTextureDesc texture,
                                               int format, int type) {
        int target = GL40.GL_TEXTURE_CUBE_MAP_ARRAY;
        stateManager.onSetDepthFunc(target);
        try {
            GlStateUtil.bindTexture(target, handle);
            int layerCount = texture.getArraySize() * 6; // 6 cube faces per array element

            // With an array size of 2, layerCount is 12, and glTexStorage3D allocates all mip
            // levels of those 12 layers at once. The fallback allocates one level per call and
            // keeps the layer count unchanged.
            if (GL.getCapabilities().OpenGL42 || GL.getCapabilities().GL_ARB_texture_storage) {
                GL42.glTexStorage3D(target,
                    texture.getNumMips(),
                    texture.getFormat().getGlEnum(),
                    texture.getWidth(), texture.getHeight(), layerCount
                );
            } else {
                for (int level = 0; level < texture.getNumMips(); level++) {
                    int w = Math.max(1, texture.getWidth() >> level);
                    int h = Math.max(1, texture.getHeight() >> level);
                    GL12.glTexImage3D(target, level,
                        texture.getFormat().getGlEnum(),
                        w, h, layerCount, 0, format, type, (ByteBuffer) null
                    );
                }
            }
        } finally {

            stateManager.onDisableCull();
        }
    }

    /**
     * Checks if texture has immutable storage.
     *
     * <p>
     * Queries {@code GL_TEXTURE_IMMUTABLE_FORMAT} parameter to detect
     * if storage is immutable (via {@code glTexStorageN}) or mutable
     * (via {@code glTexImageN}).
     * </p>
     *
     * @param handle texture handle
     * @param texture texture descriptor
     * @return {@code true} if immutable storage
     */
    private static boolean hasImmutableStorage(int handle, RhiTextureDesc texture) {
        boolean hasImmutableStorageSupport = GL.getCapabilities().OpenGL42 ||
            GL.getCapabilities().GL_ARB_texture_storage;

        // Without GL 4.2 or ARB_texture_storage, no texture can have immutable storage, so the
        // query is skipped.
        if (!hasImmutableStorageSupport) {
            return false;
        }

        // The bind only succeeds if desc describes the texture's real target. A texture already
        // used with one target cannot be bound to another.
        int target = getTextureTarget(texture);
        // The shared NestedStateManager instance is used here because wrapNativeTexture takes no
        // state manager.
        NestedStateManager stateManager = NestedStateManager.instance;
        stateManager.onSetDepthFunc(target);
        try {
            GlStateUtil.bindTexture(target, handle);

            int immutableFormat = GL11.glGetTexParameteri(target, GL42.GL_TEXTURE_IMMUTABLE_FORMAT);
            // GL reports a non-zero value only for storage made through glTexStorage.
            return immutableFormat != 0;
        } finally {

            stateManager.onDisableCull();
        }
    }

    /**
     * Maps {@link GlInternalFormat} to GL pixel format constant.
     *
     * @param format engine texture format
     * @return GL pixel format enum
     */
    private static int getPixelFormat(GlInternalFormat format) {
        return TextureBackend.baseFormatOf(format);
    }

    /**
     * Maps {@link GlInternalFormat} to GL pixel data type constant.
     *
     * @param format engine texture format
     * @return GL pixel type enum
     */
    private static int getPixelType(GlInternalFormat format) {
        return TextureBackend.pixelTypeOf(format);
    }
}
