/*
 * Implements the GlDevice texture operations with direct LWJGL OpenGL calls. The storage methods
 * look up the GL internal format, pixel format and pixel type for a TextureFormat2, then call
 * glTexImage* once per mip level with a null buffer, which reserves storage without data.
 * Sub-image uploads and readback wrap their GL call in a captured pixel-store state that a finally
 * block restores. Most methods ignore the texture argument and act on whatever texture is bound to
 * target, so the caller must bind first.
 */
package net.selvotro.feather;

import java.nio.ByteBuffer;
import java.nio.IntBuffer;

import net.selvotro.feather.rhi.opengl.RhiGlStateManager;

import org.lwjgl.opengl.GL32C;
import org.lwjgl.opengl.GL40C;

public class GlTextureBackend implements GlDevice {

    @Override
    public int getTextureParameter(int target) {
        // Returns one fresh texture name; the target argument is not used.
        return GL32C.glGenTextures();
    }

    @Override
    public void generateNames(int target, IntBuffer textures) {
        // Fills the buffer's remaining space with new texture names.
        GL32C.glGenTextures(textures);
    }

    @Override
    public void bindTexture(int texture) {
        // Delegates to the shared RhiGlStateManager instance rather than calling GL directly.
        RhiGlStateManager.instance.deleteTexture(texture);
    }

    @Override
    public void deleteNames(IntBuffer textures) {
        RhiGlStateManager.instance.deleteTextures(textures);
    }

    @Override
    public void attachTexture(GlStateSnapshot stateManager, int target, int texture) {
        // The binding for target is saved before setReadDrawFramebuffer changes state, so that
        // resetTextureBinding in bindFramebuffer has a value to go back to.
        stateManager.saveTextureBinding(target);
        RhiGlStateManager.instance.setReadDrawFramebuffer(target, texture);
    }

    @Override
    public void bindFramebuffer(GlStateSnapshot stateManager) {
        stateManager.resetTextureBinding();
    }

    /** Size of a dimension at the given mip level, never below 1 for positive sizes. */
    private static int mipSize(int dim, int level) {
        // Examples: 100 at level 3 gives 100 >> 3 = 12. 3 at level 5 gives 0, which is raised to
        // 1. A size of 0 or less is returned unchanged.
        return (dim <= 0) ? dim : Math.max(1, dim >> level);
    }

    @Override
    public void uploadTexture1D(int target, int texture, int levels, TextureFormat2 usage, int width) {
        int internalFormat = GlEnums.internalFormatToGl(usage);
        int format = GlEnums.pixelFormatToGl(usage);
        int type = GlEnums.pixelTypeOfFormat(usage);
        // With levels of 0 nothing is allocated.
        for (int i = 0; i < levels; i++) {
            GL32C.glTexImage1D(
                    target, i, internalFormat, mipSize(width, i), 0, format, type, (ByteBuffer) null
            );
        }
    }

    @Override
    public void uploadTexture2D(int target, int texture, int levels, TextureFormat2 internalFormat, int width, int height) {
        int internalFormatGl = GlEnums.internalFormatToGl(internalFormat);
        int format = GlEnums.pixelFormatToGl(internalFormat);
        int type = GlEnums.pixelTypeOfFormat(internalFormat);
        // For 1D array textures the height is the layer count and does not shrink per level
        final boolean isArrayTexture = target == GL32C.GL_TEXTURE_1D_ARRAY;
        for (int mipLevel = 0; mipLevel < levels; mipLevel++) {
            // Example: a 1D array 64 wide with 8 layers and 3 levels gets widths 64, 32 and 16,
            // with height 8 at every level.
            GL32C.glTexImage2D(
                    target, mipLevel, internalFormatGl, mipSize(width, mipLevel),
                    isArrayTexture ? height : mipSize(height, mipLevel),
                    0, format, type, (ByteBuffer) null
            );
        }
    }

    @Override
    public void uploadTexture2DFlag(int target, int texture, int samples, TextureFormat2 textureFormat, int width, int height, boolean fixedSampleLocations) {
       // Multisample storage has no mip levels and takes no pixel data, so only the sample count,
       // internal format and size are passed.
       GL32C.glTexImage2DMultisample(
               target, samples, GlEnums.internalFormatToGl(textureFormat),
               width, height, fixedSampleLocations
       );
    }

    @Override
    public void uploadTexture3D(int target, int texture, int levels, TextureFormat2 internalFormat, int width, int height, int depth) {
        int internalFormatGl = GlEnums.internalFormatToGl(internalFormat);
        int format = GlEnums.pixelFormatToGl(internalFormat);
        int type = GlEnums.pixelTypeOfFormat(internalFormat);
        // For array textures the depth is the layer count and does not shrink per level (36873 = GL_TEXTURE_CUBE_MAP_ARRAY)
        final boolean isArrayTexture = target == GL32C.GL_TEXTURE_2D_ARRAY || target == 36873;
        for (int mipLevel = 0; mipLevel < levels; mipLevel++) {
            // Example: a 256x256 2D array with 6 layers and 2 levels gets 256 then 128 per side,
            // with depth 6 at both levels. A plain 3D texture of depth 6 would get depth 6 then 3.
            GL32C.glTexImage3D(
                    target, mipLevel, internalFormatGl, mipSize(width, mipLevel),
                    mipSize(height, mipLevel), isArrayTexture ? depth : mipSize(depth, mipLevel),
                    0, format, type, (ByteBuffer) null
            );
        }
    }

    @Override
    public void uploadTexture3DFlag(int target, int texture, int samples, TextureFormat2 textureFormat, int width, int height, int depth, boolean fixedSamplePositions) {
        GL32C.glTexImage3DMultisample(
                target, samples, GlEnums.internalFormatToGl(textureFormat),
                width, height, depth, fixedSamplePositions
        );
    }

    @Override
    public void uploadTextureCube(int texture, int levels, TextureFormat2 internalFormat, int width, int height) {
        int internalFormatGl = GlEnums.internalFormatToGl(internalFormat);
        int format = GlEnums.pixelFormatToGl(internalFormat);
        int type = GlEnums.pixelTypeOfFormat(internalFormat);
        // Each face in cubeMapFaces is passed as the target and allocated at every level before
        // moving to the next face.
        for (int face : GlEnums.cubeMapFaces) {
            for (int mipLevel = 0; mipLevel < levels; mipLevel++) {
                GL32C.glTexImage2D(
                        face, mipLevel, internalFormatGl, mipSize(width, mipLevel), mipSize(height, mipLevel),
                        0, format, type, (ByteBuffer) null
                );
            }
        }
    }

    @Override
    public void uploadTextureArray(int texture, int levels, TextureFormat2 internalFormat, int width, int height, int layers) {
        int internalFormatGl = GlEnums.internalFormatToGl(internalFormat);
        int format = GlEnums.pixelFormatToGl(internalFormat);
        int type = GlEnums.pixelTypeOfFormat(internalFormat);
        for (int mipLevel = 0; mipLevel < levels; mipLevel++) {
            // The target is always the cube-map array target whatever the caller holds, and layers
            // is passed unchanged at each level.
            GL32C.glTexImage3D(
                    GL40C.GL_TEXTURE_CUBE_MAP_ARRAY, mipLevel, internalFormatGl,
                    mipSize(width, mipLevel), mipSize(height, mipLevel),
                    layers, 0, format, type, (ByteBuffer) null
            );
        }
    }

    @Override
    public void uploadTextureBuffer(int target, int texture, int level, TextureFormat2 textureFormat, int xOffset, int width, ByteBuffer pixels) {
        // The unpack settings are captured, and the finally block restores them even if the GL
        // call throws, so later uploads see the same state.
        PixelStoreState storeState = GlDevice.captureUnpackState();
        try {
            GL32C.glTexSubImage1D(
                    target, level, xOffset, width, GlEnums.pixelFormatToGl(textureFormat),
                    GlEnums.pixelTypeOfFormat(textureFormat), pixels
            );
        } finally {
            storeState.restore();
        }
    }

    @Override
    public void uploadSubTexture3D(int target, int texture, int level, TextureFormat2 textureFormat, int xOffset, int yOffset, int width, int height, ByteBuffer pixels) {
        PixelStoreState state = GlDevice.captureUnpackState();
        try {
            GL32C.glTexSubImage2D(
                    target, level, xOffset, yOffset, width, height,
                    GlEnums.pixelFormatToGl(textureFormat), GlEnums.pixelTypeOfFormat(textureFormat), pixels
            );
        } finally {
            state.restore();
        }
    }

    @Override
    public void uploadSubTextureBlock(int target, int texture, int level, TextureFormat2 textureFormat, int xOffset, int yOffset, int zOffset, int width, int height, int depth, ByteBuffer pixels) {
        PixelStoreState state = GlDevice.captureUnpackState();
        try {
            GL32C.glTexSubImage3D(
                    target, level, xOffset, yOffset, zOffset, width, height, depth,
                    GlEnums.pixelFormatToGl(textureFormat), GlEnums.pixelTypeOfFormat(textureFormat), pixels
            );
        } finally {
            state.restore();
        }
    }

    @Override
    public void uploadTextureSimple(int target, int texture, int level, TextureFormat2 textureFormat, ByteBuffer output) {
        // Reads the image back into output. The pack state governs reads, so it is captured here
        // instead of the unpack state.
        PixelStoreState state = GlDevice.capturePackState();
        try {
            GL32C.glGetTexImage(
                    target, level, GlEnums.pixelFormatToGl(textureFormat),
                    GlEnums.pixelTypeOfFormat(textureFormat), output
            );
        } finally {
            state.restore();
        }
    }

    @Override
    public void setInteger(int target, int texture) {
        // Generates the mip chain from the base level of the texture bound to target.
        GL32C.glGenerateMipmap(target);
    }

    @Override
    public void setViewport(int target, int texture, int pname, int param) {
        // Sets one integer parameter on the texture bound to target.
        GL32C.glTexParameteri(target, pname, param);
    }

    @Override
    public void readPixelsInt(int target, int texture, int pname, IntBuffer params) {
        // Sets a vector parameter from params on the bound texture.
        GL32C.glTexParameteriv(target, pname, params);
    }

    @Override
    public void setParameterFloat(int target, int texture, int pname, float param) {
        GL32C.glTexParameterf(target, pname, param);
    }

    @Override
    public float getLevelFloat(int target, int texture, int pname) {
        // Queries the bound texture, so the texture argument has no effect.
        return GL32C.glGetTexParameterf(target, pname);
    }

    @Override
    public int getLevelInt(int target, int texture, int pname) {
        return GL32C.glGetTexParameteri(target, pname);
    }

    @Override
    public int getImageLevel(int target, int texture, int level, int pname) {
        // Reads a per-level value such as a dimension for the given mip level.
        return GL32C.glGetTexLevelParameteri(target, level, pname);
    }

    @Override
    public boolean supportsDirectAccess() {
        // No direct state access, which matches the bind-then-call style used throughout.
        return false;
    }

    @Override
    public boolean supportsClipping() {
        return false;
    }
}
