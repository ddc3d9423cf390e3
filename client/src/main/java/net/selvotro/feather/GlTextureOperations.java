/*
 * Implements the GlDevice texture operations with ARB direct state access calls, which address a
 * texture by its name, so the target argument that most methods receive is not passed on. Each
 * storage allocation, sub-image upload or image read maps onto one DSA call, with formats
 * converted through GlEnums. Upload and read paths capture the pixel unpack or pack state first
 * and restore it in a finally block. Texture deletion goes through RhiGlStateManager rather than
 * through raw GL calls.
 */
package net.selvotro.feather;

import java.nio.ByteBuffer;
import java.nio.IntBuffer;

import net.selvotro.feather.rhi.opengl.RhiGlStateManager;

import org.lwjgl.opengl.ARBDirectStateAccess;
import org.lwjgl.opengl.GL13;

public class GlTextureOperations implements GlDevice {

    @Override
    public int getTextureParameter(int target) {
        // Creates one texture object of the given target and returns its name.
        return ARBDirectStateAccess.glCreateTextures(target);
    }

    @Override
    public void generateNames(int target, IntBuffer textures) {
        ARBDirectStateAccess.glCreateTextures(target, textures);
    }

    @Override
    public void bindTexture(int texture) {
        // Deletes the given texture name through RhiGlStateManager.
        RhiGlStateManager.instance.deleteTexture(texture);
    }

    @Override
    public void deleteNames(IntBuffer textures) {
        // Passes the whole buffer of names to RhiGlStateManager.deleteTextures.
        RhiGlStateManager.instance.deleteTextures(textures);
    }

    @Override
    public boolean supportsDirectAccess() {
        return true;
    }

    @Override
    public boolean supportsClipping() {
        return true;
    }

    @Override
    public void attachTexture(GlStateSnapshot glStateManager, int target, int texture) {
    }

    @Override
    public void bindFramebuffer(GlStateSnapshot glStateManager) {
    }

    @Override
    public void uploadTexture1D(int target, int texture, int levels, TextureFormat2 textureFormat, int width) {
        // Allocates immutable storage for all levels at once, so the texture's format and size
        // cannot be reallocated afterwards.
        ARBDirectStateAccess.glTextureStorage1D(texture, levels, GlEnums.internalFormatToGl(textureFormat), width);
    }

    @Override
    public void uploadTexture2D(int target, int texture, int levels, TextureFormat2 textureFormat, int width, int height) {
        ARBDirectStateAccess.glTextureStorage2D(texture, levels, GlEnums.internalFormatToGl(textureFormat), width, height);
    }

    @Override
    public void uploadTexture2DFlag(int target, int texture, int samples, TextureFormat2 textureFormat, int width, int height, boolean fixedSampleLocations) {
        // Multisample storage takes a sample count in place of a mip level count.
        ARBDirectStateAccess.glTextureStorage2DMultisample(texture, samples, GlEnums.internalFormatToGl(textureFormat), width, height, fixedSampleLocations);
    }

    @Override
    public void uploadTexture3D(int target, int texture, int levels, TextureFormat2 textureFormat, int width, int height, int depth) {
        ARBDirectStateAccess.glTextureStorage3D(texture, levels, GlEnums.internalFormatToGl(textureFormat), width, height, depth);
    }

    @Override
    public void uploadTexture3DFlag(int target, int texture, int samples, TextureFormat2 textureFormat, int width, int height, int depth, boolean fixedSampleLocations) {
        ARBDirectStateAccess.glTextureStorage3DMultisample(texture, samples, GlEnums.internalFormatToGl(textureFormat), width, height, depth, fixedSampleLocations);
    }

    @Override
    public void uploadTextureCube(int texture, int levels, TextureFormat2 textureFormat, int width, int height) {
        // For a cube map texture, glTextureStorage2D allocates all six faces at width by height.
        ARBDirectStateAccess.glTextureStorage2D(texture, levels, GlEnums.internalFormatToGl(textureFormat), width, height);
    }

    @Override
    public void uploadTextureArray(int texture, int levels, TextureFormat2 textureFormat, int width, int height, int layers) {
        // Array layers are passed as the depth of 3D storage.
        ARBDirectStateAccess.glTextureStorage3D(texture, levels, GlEnums.internalFormatToGl(textureFormat), width, height, layers);
    }

    @Override
    public void uploadTextureBuffer(int target, int texture, int level, TextureFormat2 textureFormat, int xoffset, int width, ByteBuffer data) {
        // Unpack state is captured before the upload and restored in finally, so the pixel store
        // settings go back to their prior values even if the upload throws.
        GlDevice.PixelStoreState scope = GlDevice.captureUnpackState();
        try {
            ARBDirectStateAccess.glTextureSubImage1D(texture, level, xoffset, width, GlEnums.pixelFormatToGl(textureFormat), GlEnums.pixelTypeOfFormat(textureFormat), data);
        } finally {
            scope.restore();
        }
    }

    @Override
    public void uploadSubTexture3D(int target, int texture, int level, TextureFormat2 textureFormat, int xoffset, int yoffset, int width, int height, ByteBuffer data) {
        GlDevice.PixelStoreState scope = GlDevice.captureUnpackState();
        try {
            // cube map face targets are written as single layers of the cube map texture
            if (target >= GL13.GL_TEXTURE_CUBE_MAP_POSITIVE_X && target <= GL13.GL_TEXTURE_CUBE_MAP_NEGATIVE_Z) {
                // The six face enums are consecutive, so the offset from POSITIVE_X is the layer
                // index: NEGATIVE_Y is POSITIVE_X plus 3, which gives layer 3, written with depth
                // 1.
                ARBDirectStateAccess.glTextureSubImage3D(texture, level, xoffset, yoffset, target - GL13.GL_TEXTURE_CUBE_MAP_POSITIVE_X, width, height, 1, GlEnums.pixelFormatToGl(textureFormat), GlEnums.pixelTypeOfFormat(textureFormat), data);
            } else {
                // Any other target is written as a plain 2D image.
                ARBDirectStateAccess.glTextureSubImage2D(texture, level, xoffset, yoffset, width, height, GlEnums.pixelFormatToGl(textureFormat), GlEnums.pixelTypeOfFormat(textureFormat), data);
            }
        } finally {
            scope.restore();
        }
    }

    @Override
    public void uploadSubTextureBlock(int target, int texture, int level, TextureFormat2 textureFormat, int xoffset, int yoffset, int zoffset, int width, int height, int depth, ByteBuffer data) {
        GlDevice.PixelStoreState scope = GlDevice.captureUnpackState();
        try {
            ARBDirectStateAccess.glTextureSubImage3D(texture, level, xoffset, yoffset, zoffset, width, height, depth, GlEnums.pixelFormatToGl(textureFormat), GlEnums.pixelTypeOfFormat(textureFormat), data);
        } finally {
            scope.restore();
        }
    }

    @Override
    public void uploadTextureSimple(int target, int texture, int level, TextureFormat2 textureFormat, ByteBuffer pixels) {
        // Reads back rather than uploads: glGetTextureImage fills pixels with the level's image,
        // which is why the pack state is the one captured.
        GlDevice.PixelStoreState scope = GlDevice.capturePackState();
        try {
            ARBDirectStateAccess.glGetTextureImage(texture, level, GlEnums.pixelFormatToGl(textureFormat), GlEnums.pixelTypeOfFormat(textureFormat), pixels);
        } finally {
            scope.restore();
        }
    }

    @Override
    public void setInteger(int target, int texture) {
        // Generates the mipmap chain from the texture's base level.
        ARBDirectStateAccess.glGenerateTextureMipmap(texture);
    }

    @Override
    public void setViewport(int target, int texture, int pname, int param) {
        // Sets one integer parameter, pname, on the texture.
        ARBDirectStateAccess.glTextureParameteri(texture, pname, param);
    }

    @Override
    public void readPixelsInt(int target, int texture, int pname, IntBuffer param) {
        // Sets an integer-vector parameter on the texture from the values in param.
        ARBDirectStateAccess.glTextureParameteriv(texture, pname, param);
    }

    @Override
    public void setParameterFloat(int target, int texture, int pname, float param) {
        ARBDirectStateAccess.glTextureParameterf(texture, pname, param);
    }

    @Override
    public float getLevelFloat(int target, int texture, int pname) {
        return ARBDirectStateAccess.glGetTextureParameterf(texture, pname);
    }

    @Override
    public int getLevelInt(int target, int texture, int pname) {
        return ARBDirectStateAccess.glGetTextureParameteri(texture, pname);
    }

    @Override
    public int getImageLevel(int target, int texture, int level, int pname) {
        // Queries a parameter of one mip level, for example that level's width or height.
        return ARBDirectStateAccess.glGetTextureLevelParameteri(texture, level, pname);
    }
}
