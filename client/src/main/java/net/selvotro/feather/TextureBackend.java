/*
 * Declares texture object operations, from creation and storage through uploads, mipmaps and
 * parameters, each taking a texture name and a listener so bind-based implementations can report
 * binding changes. allocateTexture builds on storeImage2D and storeImage3D: it turns an
 * RhiTextureDesc into an upload format and pixel type through the two static lookups, then picks
 * the storage call by dimension.
 */
package net.selvotro.feather;

import java.nio.ByteBuffer;
import java.nio.IntBuffer;

public interface TextureBackend {

    int createTexture(int pname);

    void createTextures(int target, IntBuffer params);

    void deleteTexture(int texture);

    void deleteTextures(IntBuffer textures);

    void storeImage(RenderStateListener listener, int texture, int levels, int internalFormat, int width, int height, int usage);

    void storeImage2D(RenderStateListener listener, int texture, int maxLevel, int internalFormat, int width, int height,
                      int format, int type);

    void storeImage3D(RenderStateListener listener, int texture, int levels, int internalFormat, int width, int height, int layers,
                      int usage, int internalUsage);

    void uploadImage(RenderStateListener listener, int texture, int level, int offsetX, int width, int format, int type,
                     ByteBuffer data);

    void uploadImage2D(RenderStateListener listener, int texture, int level, int offsetX, int offsetY, int width, int height,
                       int format, int type, ByteBuffer data);

    void uploadImage3D(RenderStateListener listener, int texture, int level, int offsetX, int offsetY, int offsetZ, int width,
                       int height, int depth, int format, int type, ByteBuffer data);

    void uploadSubImage(RenderStateListener listener, int texture, int level, int offsetX, int width, int format,
                        ByteBuffer data);

    void generateMipmaps(RenderStateListener listener, int texture, int type);

    void setParameters(RenderStateListener listener, int texture, int target, int pname, int param);

    void setLodBias(RenderStateListener listener, int texture, int type, int bindIndex, float bias);

    float getParameterFloat(RenderStateListener listener, int texture, int type, int offsetX);

    int getParameterInt(RenderStateListener listener, int texture, int type, int offsetX);

    default void allocateTexture(RenderStateListener listener, int texture, RhiTextureDesc desc) {
        // Multisampled descriptors are rejected before any GL work, so nothing is allocated for
        // them.
        if (desc.isMultisampled()) {

            throw new UnsupportedOperationException("MSAA textures require special handling. Use GlRhiTexture.create() instead.");
        }

        // Format and type both derive from the same GlInternalFormat, e.g. RGBA16F gives GL_RGBA with
        // GL_FLOAT.
        int baseFormat = getBaseFormat(desc.getFormat());
        int pixelType = getPixelType(desc.getFormat());

        // The switch has no default, so any dimension not listed below returns without a storage
        // call.
        switch (desc.getDimension()) {
            case TEXTURE_2D:
                // numMips fills storeImage2D's maxLevel parameter. The descriptor's GL enum gives
                // the internal format, while baseFormat and pixelType describe the client data
                // layout.
                storeImage2D(listener, texture, desc.getNumMips(), desc.getFormat().getGlEnum(), desc.getWidth(), desc.getHeight(), baseFormat, pixelType);
                break;
            case TEXTURE_2D_ARRAY:
                // Array size goes in the layers slot. baseFormat and pixelType fill storeImage3D's
                // usage and internalUsage parameters by position.
                storeImage3D(listener, texture, desc.getNumMips(), desc.getFormat().getGlEnum(), desc.getWidth(), desc.getHeight(),
                             desc.getArraySize(), baseFormat, pixelType);
                break;
            case TEXTURE_3D:
                // Same call as the array case with depth in the layers slot. For example, a
                // 64x64x16 volume passes 16 there.
                storeImage3D(listener, texture, desc.getNumMips(), desc.getFormat().getGlEnum(), desc.getWidth(), desc.getHeight(), desc.getDepth(),
                             baseFormat, pixelType);
                break;
            case TEXTURE_CUBE:
            case TEXTURE_CUBE_ARRAY:

                throw new UnsupportedOperationException("Cube maps require special handling. Use GlRhiTexture.create() instead.");
        }
    }

    /**
     * Maps an internal format to its channel layout and ignores bit depth, so the 8-bit, 16F and
     * 32F variants of a channel set give the same result. Formats not listed fall back to GL_RGBA.
     */
    static int getBaseFormat(GlInternalFormat format) {
        switch (format) {
            case RGBA8:
            case RGBA16F:
            case RGBA32F:
                return org.lwjgl.opengl.GL11.GL_RGBA;
            case RGB8:
            case RGB16F:
            case RGB32F:
                return org.lwjgl.opengl.GL11.GL_RGB;
            case R8:
            case R16F:
            case R32F:
                return org.lwjgl.opengl.GL11.GL_RED;
            case RG8:
            case RG16F:
            case RG32F:
                return org.lwjgl.opengl.GL30.GL_RG;
            case DEPTH16:
            case DEPTH24:
            case DEPTH32:
            case DEPTH32F:
                return org.lwjgl.opengl.GL11.GL_DEPTH_COMPONENT;
            case DEPTH24_STENCIL8:
            case DEPTH32F_STENCIL8:
                return org.lwjgl.opengl.GL30.GL_DEPTH_STENCIL;
            default:
                return org.lwjgl.opengl.GL11.GL_RGBA;
        }
    }

    /**
     * Maps to the client component type: 8-bit color formats give GL_UNSIGNED_BYTE, float color
     * formats and DEPTH32F give GL_FLOAT, integer depth formats give GL_UNSIGNED_INT, and the
     * depth-stencil formats give their packed types. For example, DEPTH24_STENCIL8 pairs
     * GL_DEPTH_STENCIL with GL_UNSIGNED_INT_24_8. Unlisted formats give GL_UNSIGNED_BYTE.
     */
    static int getPixelType(GlInternalFormat format) {
        switch (format) {
            case RGBA8:
            case RGB8:
            case R8:
            case RG8:
                return org.lwjgl.opengl.GL11.GL_UNSIGNED_BYTE;
            case RGBA16F:
            case RGBA32F:
            case RGB16F:
            case RGB32F:
            case R16F:
            case R32F:
            case RG16F:
            case RG32F:
            case DEPTH32F:
                return org.lwjgl.opengl.GL11.GL_FLOAT;
            case DEPTH16:
            case DEPTH24:
            case DEPTH32:
                return org.lwjgl.opengl.GL11.GL_UNSIGNED_INT;
            case DEPTH24_STENCIL8:
                return org.lwjgl.opengl.GL30.GL_UNSIGNED_INT_24_8;
            case DEPTH32F_STENCIL8:
                return org.lwjgl.opengl.GL30.GL_FLOAT_32_UNSIGNED_INT_24_8_REV;
            default:
                return org.lwjgl.opengl.GL11.GL_UNSIGNED_BYTE;
        }
    }

}
