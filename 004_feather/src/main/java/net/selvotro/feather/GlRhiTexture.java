/*
 * Wraps one GL texture name and its LeakHandle, and checks each upload, download and mipmap
 * request against the RhiTextureDesc before handing the pixel data to the TextureBackend obtained
 * from GlCompatBridge. Sampler state reaches GL only for the fields that changed since the last
 * descriptor. The handle decides lifetime: isValid and getId both read it, and close releases it,
 * after which getId throws. Upload paths reset unpack state with setUnpackAlignment and wrap the
 * GL work in paired calls on the shared NestedStateManager.instance listener. setData binds the
 * texture, writes parameters through a no-op listener, then stores the new SamplerDescriptor as
 * the cache for the next comparison.
 */
package net.selvotro.feather;

import java.nio.ByteBuffer;

import org.jetbrains.annotations.Nullable;
import org.lwjgl.opengl.GL11;

/**
 * OpenGL implementation of Texture.
 *
 * <p>Wraps an OpenGL texture object (GL_TEXTURE_2D, GL_TEXTURE_3D, etc.)
 * and provides upload/download operations.
 */
public final class GlRhiTexture extends Texture {
    /**
     * Each guard below reports through this object and then returns, so no GL call follows a
     * failed check.
     */
    private static final NamedPreconditions logger = Assertions.assertThat("GlRhiTexture");
    /**
     * Read through getId in every upload, download, mipmap and sampler path, so using the texture
     * after release fails instead of passing a stale name to GL.
     */
    private final int textureId;
    /**
     * Owns the lifetime: close releases it, isValid asks it, and getId checks isReleased on it.
     */
    private final LeakHandle handle;
    /**
     * Supplies the GL binding point for download, generateMipmaps and setData; the upload paths
     * take their shape from desc instead.
     */
    private final GlTextureTarget target;
    private final boolean storageOwned;

    /**
     * Create texture with OpenGL texture ID.
     *
     * @param label       debug name
     * @param desc        texture description
     * @param initialData initial sampler data
     * @param textureId   OpenGL texture ID
     * @param handle      leak handle
     * @param target      target binding point
     */
    GlRhiTexture(String label, RhiTextureDesc desc, @Nullable SamplerDescriptor initialData, int textureId, LeakHandle handle, boolean storageOwned, GlTextureTarget target) {
        // The initial sampler is applied below through setData, which also writes its parameters
        // to GL.
        super(label, desc, null);
        this.textureId = textureId;
        this.handle = handle;
        this.target = target;
        this.storageOwned = storageOwned;

        // Attaches the debug name to the GL object so that GL debugging tools can show it.
        GlDebugMarkers.labelObject(GlObjectType.TEXTURE, textureId, label);

        // A null sampler leaves the texture's GL parameters untouched; setData would ignore null
        // anyway.
        if (initialData != null) {
            setData(initialData);
        }
    }

    @Override
    public void close() {
        // Only the handle is released here; once it reports isReleased, getId throws.
        handle.release();
    }

    /**
     * Convert rhi PixelFormat to OpenGL format enum.
     */
    private static int glFormat(PixelFormat format) {
        // An exhaustive switch expression over the enum, so adding a PixelFormat constant will not
        // compile until a case is added here; literals stand in for enums that GL11 lacks.
        return switch (format) {
            case R -> GL11.GL_RED;
            case RG -> 33319; // GL_RG
            case RGB -> GL11.GL_RGB;
            case RGBA -> GL11.GL_RGBA;
            case BGR -> 32992; // GL_BGR
            case BGRA -> 32993; // GL_BGRA
            case DEPTH -> GL11.GL_DEPTH_COMPONENT;
            case DEPTH_STENCIL -> 34041; // GL_DEPTH_STENCIL
        };
    }

    /**
     * Convert rhi ComponentType to OpenGL type enum.
     */
    private static int glType(ComponentType componentType) {
        // Exhaustive in the same way as glFormat, so every ComponentType must map to a GL type.
        return switch (componentType) {
            case UNSIGNED_BYTE -> GL11.GL_UNSIGNED_BYTE;
            case BYTE -> GL11.GL_BYTE;
            case UNSIGNED_SHORT -> GL11.GL_UNSIGNED_SHORT;
            case SHORT -> GL11.GL_SHORT;
            case UNSIGNED_INT -> GL11.GL_UNSIGNED_INT;
            case INT -> GL11.GL_INT;
            case FLOAT -> GL11.GL_FLOAT;
            case UNSIGNED_INT_24_8 -> 34042; // GL_UNSIGNED_INT_24_8
            case FLOAT_32_UNSIGNED_INT_24_8_REV -> 36269; // GL_FLOAT_32_UNSIGNED_INT_24_8_REV
        };
    }

    /**
     * Reset unpack row length and skips, and set the unpack alignment for texture uploads.
     */
    private static void setUnpackAlignment(PixelFormat format) {
        // Zeroing row length and skips makes GL read tightly packed rows starting at the buffer
        // position, which matches the callers' width*height*bytesPerPixel size check. The
        // alignment matters too: with alignment 4, a 5-pixel row of 3-byte pixels is 15 bytes but
        // is read as 16.
        GL11.glPixelStorei(GL11.GL_UNPACK_ROW_LENGTH, 0);
        GL11.glPixelStorei(GL11.GL_UNPACK_SKIP_PIXELS, 0);
        GL11.glPixelStorei(GL11.GL_UNPACK_SKIP_ROWS, 0);
        GL11.glPixelStorei(GL11.GL_UNPACK_ALIGNMENT, format.getRecommendedAlignment());
    }

    /**
     * Reset pack row length and skips, and set the pack alignment for texture downloads.
     */
    private static void setPackAlignment(PixelFormat format) {
        // The same reset on the pack side, used by download so that GL writes rows tightly from
        // the buffer position.
        GL11.glPixelStorei(GL11.GL_PACK_ROW_LENGTH, 0);
        GL11.glPixelStorei(GL11.GL_PACK_SKIP_PIXELS, 0);
        GL11.glPixelStorei(GL11.GL_PACK_SKIP_ROWS, 0);
        GL11.glPixelStorei(GL11.GL_PACK_ALIGNMENT, format.getRecommendedAlignment());
    }

    @Override
    public void upload(
            int level,
            int offsetX, int offsetY,
            int width, int height,
            PixelFormat format,
            ComponentType componentType,
            ByteBuffer data) {
        if (!isValid()) {
            logger.throwIllegalState("Cannot upload to invalid texture");
            return;
        }

        if (data == null) {
            logger.throwIllegalArgument("Data buffer cannot be null");
            return;
        }

        // The level must lie in [0, numMips).
        if (level < 0 || level >= desc.getNumMips()) {
            logger.throwIllegalArgument("Invalid mip level: {} (texture has {} mips)", level, desc.getNumMips());
            return;
        }

        if (desc.isMultisampled()) {
            logger.throwIllegalState("Cannot upload to MSAA texture");
            return;
        }

        TextureTarget dim = desc.getTarget();
        // Arrays and 3D textures go through upload3D, and cube maps through uploadCubeFace.
        if (dim != TextureTarget.TEXTURE_2D) {
            logger.throwIllegalArgument(
                    "upload() only supports TEXTURE_2D. For arrays/3D use upload3D(), for cube maps use uploadCubeFace()"
            );
            return;
        }

        // Zero-sized regions are reported rather than silently skipped.
        if (offsetX < 0 || offsetY < 0 || width <= 0 || height <= 0) {
            logger.throwIllegalArgument(
                    "Invalid upload parameters: xOffset={}, yOffset={}, width={}, height={}",
                    offsetX, offsetY, width, height
            );
            return;
        }

        // Each mip level halves the base size, clamped to 1: a 100x30 texture at level 5 gives
        // 3x1, because 100>>5 is 3 and 30>>5 is 0, which becomes 1.
        int mipWidth = Math.max(1, desc.getWidth() >> level);
        int mipHeight = Math.max(1, desc.getHeight() >> level);

        // Bounds are checked by subtraction so that offset+size cannot overflow int: offsetX 10
        // with width 7 on a 16-wide mip fails, because 7 > 16-10.
        if (offsetX > mipWidth || width > mipWidth - offsetX ||
            offsetY > mipHeight || height > mipHeight - offsetY) {
            logger.throwIllegalArgument(
                    "Upload region exceeds texture bounds: region=[{},{},{},{}], mip size={}x{}",
                    offsetX, offsetY, width, height, mipWidth, mipHeight
            );
            return;
        }

        // The product is formed in long so large regions cannot wrap. Only a lower bound is
        // enforced, so a buffer with extra bytes is accepted.
        long requiredSize = (long) width * height * format.getBytesPerPixel(componentType);
        if (data.remaining() < requiredSize) {
            logger.throwIllegalArgument(
                    "Buffer too small: {} bytes remaining, need {} bytes",
                    data.remaining(), requiredSize
            );
            return;
        }

        int glFormat = glFormat(format);
        int glType = glType(componentType);
        TextureBackend backend = GlCompatBridge.getInstance().getTextureBackend();
        RenderStateListener state = NestedStateManager.instance;
        // The backend call sits between onEnablePolygonSmooth and onDisablePolygonSmooth on the
        // shared listener, and the same listener is passed to the backend. Unlike uploadCubeFace
        // there is no finally block, so the closing call runs only if the backend returns
        // normally.
        state.onEnablePolygonSmooth();
        // Must come before the backend call so that GL reads the data with the reset unpack state.
        setUnpackAlignment(format);
        // getId rather than the textureId field, so a released texture throws here.
        backend.uploadSubImage(
                state, this.getId(), level, offsetX, offsetY, width, height, glFormat, glType, data
        );
        state.onDisablePolygonSmooth();
    }

    @Override
    public void upload3D(
            int level,
            int offsetX, int offsetY, int offsetZ,
            int width, int height, int depth,
            PixelFormat format,
            ComponentType componentType,
            ByteBuffer data) {
        if (!isValid()) {
            logger.throwIllegalState("Cannot upload to invalid texture");
            return;
        }

        if (data == null) {
            logger.throwIllegalArgument("Data buffer cannot be null");
            return;
        }

        if (level < 0 || level >= desc.getNumMips()) {
            logger.throwIllegalArgument("Invalid mip level: {} (texture has {} mips)", level, desc.getNumMips());
            return;
        }

        if (desc.isMultisampled()) {
            logger.throwIllegalState("Cannot upload to MSAA texture");
            return;
        }

        // Plain cube maps are excluded here; they go through uploadCubeFace.
        TextureTarget dim = desc.getTarget();
        if (dim != TextureTarget.TEXTURE_3D &&
            dim != TextureTarget.TEXTURE_2D_ARRAY &&
            dim != TextureTarget.TEXTURE_CUBE_ARRAY) {
            logger.throwIllegalArgument("upload3D requires 3D, 2D array, or cube array texture");
            return;
        }

        if (offsetX < 0 || offsetY < 0 || offsetZ < 0 || width <= 0 || height <= 0 || depth <= 0) {
            logger.throwIllegalArgument(
                    "Invalid upload3D parameters: offsets=[{},{},{}], size=[{},{},{}]",
                    offsetX, offsetY, offsetZ, width, height, depth
            );
            return;
        }

        int mipWidth = Math.max(1, desc.getWidth() >> level);
        int mipHeight = Math.max(1, desc.getHeight() >> level);
        // Only 3D textures shrink in depth per mip; array layers do not. A 3D texture of depth 64
        // at level 3 gives 8. A cube array counts six layer-faces per element, so an array size of
        // 2 gives 12.
        int mipDepth = (dim == TextureTarget.TEXTURE_3D)
                ? Math.max(1, desc.getDepth() >> level)
                : (dim == TextureTarget.TEXTURE_2D_ARRAY
                        ? desc.getArraySize() : desc.getArraySize() * 6);

        if (offsetX > mipWidth || width > mipWidth - offsetX ||
            offsetY > mipHeight || height > mipHeight - offsetY ||
            offsetZ > mipDepth || depth > mipDepth - offsetZ) {
            logger.throwIllegalArgument(
                    "Upload3D region exceeds texture bounds: region=[{},{},{},{},{},{}], mip size={}x{}x{}",
                    offsetX, offsetY, offsetZ, width, height, depth, mipWidth, mipHeight, mipDepth
            );
            return;
        }

        // Kept in long: 2048x2048x256 with 4-byte pixels is 4 GiB, well past the int range.
        long requiredSize = (long) width * height * depth * format.getBytesPerPixel(componentType);
        if (data.remaining() < requiredSize) {
            logger.throwIllegalArgument(
                    "Buffer too small: {} bytes remaining, need {} bytes",
                    data.remaining(), requiredSize
            );
            return;
        }

        int glFormat = glFormat(format);
        int glType = glType(componentType);
        TextureBackend backend = GlCompatBridge.getInstance().getTextureBackend();
        RenderStateListener state = NestedStateManager.instance;
        state.onEnablePolygonSmooth();
        setUnpackAlignment(format);
        backend.uploadImage3D(
            state,
                this.getId(), level, offsetX, offsetY, offsetZ,
                width, height, depth, glFormat, glType, data
        );
        state.onDisablePolygonSmooth();
    }

    @Override
    public void uploadCubeFace(
            int face,
            int mipLevel,
            int offsetX, int offsetY,
            int width, int height,
            PixelFormat format,
            ComponentType componentType,
            ByteBuffer data) {
        if (!isValid()) {
            logger.throwIllegalState("Cannot upload to invalid texture");
            return;
        }

        if (data == null) {
            logger.throwIllegalArgument("Data buffer cannot be null");
            return;
        }

        if (mipLevel < 0 || mipLevel >= this.desc.getNumMips()) {
            logger.throwIllegalArgument("Invalid mip level: {} (texture has {} mips)", mipLevel, this.desc.getNumMips());
            return;
        }

        // Cube arrays go through upload3D instead.
        if (this.desc.getTarget() != TextureTarget.TEXTURE_CUBE) {
            logger.throwIllegalArgument("uploadCubeFace() requires TEXTURE_CUBE dimension");
            return;
        }

        // The face index selects the per-face GL target computed below.
        if (face < 0 || face >= 6) {
            logger.throwCustom("Invalid cube face: {} (must be 0-5)", face);
            return;
        }

        // The checks are nested rather than returning early; the two else branches at the end
        // report bounds errors and invalid sizes.
        if (offsetX >= 0 && offsetY >= 0 && width > 0 && height > 0) {
            // Only the width is used for both axes, so the height and offsetY are bounded by the
            // mip width as well.
            int mipWidth = Math.max(1, this.desc.getWidth() >> mipLevel);
            if (offsetX <= mipWidth && width <= mipWidth - offsetX && offsetY <= mipWidth && height <= mipWidth - offsetY) {
                long requiredSize = (long)width * height * (long)format.getBytesPerPixel(componentType);
                if ((long)data.remaining() < requiredSize) {
                    logger.throwIllegalArgument("Buffer too small: {} bytes remaining, need {} bytes", data.remaining(), requiredSize);
                    return;
                }

                int glFormat = glFormat(format);
                int glType = glType(componentType);
                // The six face targets are consecutive in GL, in the order +X, -X, +Y, -Y, +Z, -Z,
                // so face 3 is -Y.
                int faceTarget = 34069 + face; // GL_TEXTURE_CUBE_MAP_POSITIVE_X + face
                RenderStateListener state = NestedStateManager.instance;
                state.onEnablePolygonSmooth();
                // The listener receives the cube-map target before the bind; onDisableCull in the
                // finally block is its closing counterpart, as in setData.
                state.onSetDepthFunc(34067); // GL_TEXTURE_CUBE_MAP

                try {
                    setUnpackAlignment(format);
                    // The texture is bound to the cube-map target, but the data is written to the
                    // single face target directly through GL11, without going through the backend.
                    GlStateUtil.bindTexture(34067, getId());
                    GL11.glTexSubImage2D(faceTarget, mipLevel, offsetX, offsetY, width, height, glFormat, glType, data);
                } finally {
                    // The finally block makes both closing listener calls run even when the GL
                    // upload throws.
                    state.onDisableCull();
                    state.onDisablePolygonSmooth();
                }

            } else {
                logger.throwIllegalArgument(
                        "UploadCubeFace region exceeds texture bounds: region=[{},{},{},{}], mip size={}x{}",
                        offsetX, offsetY, width, height, mipWidth, mipWidth
                );
                return;
            }
        } else {
            logger.throwIllegalArgument(
                    "Invalid uploadCubeFace parameters: xOffset={}, yOffset={}, width={}, height={}",
                    offsetX, offsetY, width, height
            );
        }
    }

    @Override
    public void download(
            int level,
            PixelFormat format,
            ComponentType componentType,
            ByteBuffer data) {
        if (!isValid()) {
            logger.throwIllegalState("Cannot download from invalid texture");
            return;
        }

        if (data == null) {
            logger.throwIllegalArgument("Data buffer cannot be null");
            return;
        }

        if (level < 0 || level >= desc.getNumMips()) {
            logger.throwIllegalArgument("Invalid mip level: {} (texture has {} mips)", level, desc.getNumMips());
            return;
        }

        if (desc.isMultisampled()) {
            logger.throwIllegalState("Cannot download from MSAA texture directly");
            return;
        }

        // Other dimensions are rejected here.
        if (desc.getTarget() != TextureTarget.TEXTURE_2D) {
            logger.throwIllegalArgument(
                    "download() only supports TEXTURE_2D. For other dimensions, use dimension-specific methods"
            );
            return;
        }

        // The whole mip level is read back, so the buffer must hold every pixel: a 256x256 texture
        // at level 2 with 4-byte pixels needs 64*64*4 = 16384 bytes.
        int mipWidth = Math.max(1, desc.getWidth() >> level);
        int mipHeight = Math.max(1, desc.getHeight() >> level);
        long requiredSize = (long) mipWidth * mipHeight * format.getBytesPerPixel(componentType);

        if (data.remaining() < requiredSize) {
            logger.throwIllegalArgument(
                    "Buffer too small: {} bytes remaining, need {} bytes for {}x{}",
                    data.remaining(), requiredSize, mipWidth, mipHeight
            );
            return;
        }

        int glFormat = glFormat(format);
        int glType = glType(componentType);

        // Unlike the upload paths, download takes the GL binding point from the target field.
        int target = this.target.getTarget();

        TextureBackend backend = GlCompatBridge.getInstance().getTextureBackend();
        RenderStateListener state = NestedStateManager.instance;

        // Bracketed by onEnableMultisample and onDisableMultisample on the shared listener, with
        // the pack state set in between.
        state.onEnableMultisample();
        setPackAlignment(format);

        // This backend overload receives the target, name, level, format, type and destination
        // buffer, with no offsets or region size.
        backend.uploadSubImage(
            state,
            target, this.getId(), level, glFormat, glType, data
        );

        state.onDisableMultisample();
    }

    @Override
    public void generateMipmaps() {
        if (!isValid()) {
            logger.throwIllegalState("Cannot generate mipmaps for invalid texture");
            return;
        }

        // A single-level texture has no lower levels to fill, so the request is reported as an
        // error.
        if (desc.getNumMips() <= 1) {
            logger.throwIllegalState("Texture must have more than 1 mip level to generate mipmaps");
            return;
        }

        if (desc.isMultisampled()) {
            logger.throwIllegalState("Cannot generate mipmaps for MSAA texture");
            return;
        }

        // The work goes entirely to the backend, with the shared listener and the bound-point
        // target.
        int target = this.target.getTarget();
        GlCompatBridge.getInstance()
                .getTextureBackend()
                .generateMipmaps(NestedStateManager.instance, target, this.getId());
    }

    /**
     * Get OpenGL texture ID.
     *
     * @return texture ID
     */
    public int getId() {
        // Checks isReleased rather than isValid before handing out the name.
        if (this.handle.isReleased()) {
            throw new IllegalStateException("Trying to access a destroyed texture %s".formatted(this));
        }
        return textureId;
    }

    @Override
    public void setData(SamplerDescriptor data) {
        // Null and an equal descriptor are both no-ops, so repeating the same sampler touches no
        // GL state; equality is decided by SamplerDescriptor.equals.
        if (data == null || data.equals(this.data)) {
            return;
        }

        TextureBackend backend = GlCompatBridge.getInstance().getTextureBackend();
        int target = this.target.getTarget();
        int textureId = this.getId();
        // The listener receives the target before the bind and onDisableCull after the writes,
        // which is the same pairing used in uploadCubeFace.
        NestedStateManager.instance.onSetDepthFunc(target);
        GlStateUtil.bindTexture(target, textureId);

        // The parameter writes below go to this no-op delegate rather than to the shared listener.
        NoOpRenderStateListener noOpDelegate = NestedStateManager.emptyDelegate;
        // The filters change only when FILTERS_ENABLED is set. Each field is compared with the
        // cached descriptor, and with no cache every field is written.
        boolean filtersEnabled = data.getFlags().contains(SamplerDescriptor.SamplerFlag.FILTERS_ENABLED);
        if (filtersEnabled) {
            if (this.data == null || this.data.getMinFilter() != data.getMinFilter()) {
                backend.setParameters(noOpDelegate,target, textureId, GL11.GL_TEXTURE_MIN_FILTER, data.getMinFilter());
            }

            if (this.data == null || this.data.getMagFilter() != data.getMagFilter()) {
                backend.setParameters(noOpDelegate,target, textureId, GL11.GL_TEXTURE_MAG_FILTER, data.getMagFilter());
            }
        }

        // The S and T wrap modes are compared and written without any flag check.
        if (this.data == null || this.data.getWrapS() != data.getWrapS()) {
            backend.setParameters(noOpDelegate,target, textureId, GL11.GL_TEXTURE_WRAP_S, data.getWrapS());
        }

        if (this.data == null || this.data.getWrapT() != data.getWrapT()) {
            backend.setParameters(noOpDelegate,target, textureId, GL11.GL_TEXTURE_WRAP_T, data.getWrapT());
        }

        // Wrap R needs both a changed value and the WRAP_R_ENABLED flag.
        if ((this.data == null || this.data.getWrapR() != data.getWrapR())
                && data.getFlags().contains(SamplerDescriptor.SamplerFlag.WRAP_R_ENABLED)) {
            backend.setParameters(noOpDelegate,target, textureId, 32882 /* GL_TEXTURE_WRAP_R */, data.getWrapR());
        }

        // Runs only when the new sampler has LOD_ENABLED and either there is no previous sampler
        // or the flag or any LOD value changed.
        if ((this.data == null
                || this.data.hasFlag(SamplerDescriptor.SamplerFlag.LOD_ENABLED)
                != data.hasFlag(SamplerDescriptor.SamplerFlag.LOD_ENABLED)
                || this.data.getLodBias() != data.getLodBias()
                || this.data.getMinLod() != data.getMinLod()
                || this.data.getMaxLod() != data.getMaxLod())
                && data.getFlags().contains(SamplerDescriptor.SamplerFlag.LOD_ENABLED)) {
            // All three LOD values are resent together when any of them differs; for example, a
            // change only in maxLod from 4 to 8 still rewrites the bias and minLod.
            backend.setLodBias(noOpDelegate,target, textureId, 34049 /* GL_TEXTURE_LOD_BIAS */,
                    data.hasFlag(SamplerDescriptor.SamplerFlag.LOD_ENABLED) ? data.getLodBias() : 0.0f);
            backend.setLodBias(noOpDelegate,target, textureId, 33082 /* GL_TEXTURE_MIN_LOD */,
                    data.hasFlag(SamplerDescriptor.SamplerFlag.LOD_ENABLED) ? data.getMinLod() : -1000.0f);
            backend.setLodBias(noOpDelegate,target, textureId, 33083 /* GL_TEXTURE_MAX_LOD */,
                    data.hasFlag(SamplerDescriptor.SamplerFlag.LOD_ENABLED) ? data.getMaxLod() : 1000.0f);
        }

        // The cache is replaced only after all writes, so every comparison above sees the previous
        // descriptor.
        this.data = data;
        NestedStateManager.instance.onDisableCull();
    }

    @Override
    public boolean isValid() {
        return this.handle.isValid();
    }

    /**
     * Replaces the cache without any GL call. The next setData then writes only the fields that
     * differ from this descriptor, and null makes it write them all.
     */
    void assignSampler(@Nullable SamplerDescriptor data) {
        this.data = data;
    }

    /**
     * Get the OpenGL texture target of this texture.
     *
     * @return target binding point
     */
    public GlTextureTarget getTargetType() {
        return target;
    }

    /**
     * Check if this texture owns its OpenGL storage.
     *
     * @return true if texture allocated its own storage
     */
    public boolean isStorageOwned() {
        return storageOwned;
    }

    @Override
    public String toString() {
        // Reads the textureId field directly instead of calling getId, so it still works after
        // close. Depth and array size appear only when they are greater than 1, and the sample
        // count only for MSAA.
        return "GlRhiTexture{"
                + "name='" + getName() + '\''
                + ", id=" + textureId
                + ", dimension=" + desc.getTarget()
                + ", " + desc.getWidth() + "x" + desc.getHeight()
                + (desc.getDepth() > 1 ? "x" + desc.getDepth() : "")
                + (desc.getArraySize() > 1 ? " [" + desc.getArraySize() + "]" : "")
                + ", format=" + desc.getFormat()
                + ", mips=" + desc.getNumMips()
                + (desc.isMultisampled() ? ", samples=" + desc.getNumSamples() : "")
                + ", valid=" + isValid()
                + '}';
    }
}
