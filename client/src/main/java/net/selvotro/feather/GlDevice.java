/*
 * Declares the low-level texture, framebuffer and pixel operations a GL backend must provide, plus
 * shared helpers built on them. uploadTextureDesc reads a TextureDesc once and routes it to the
 * upload method that matches the target, folding array layers into the height or depth argument.
 * The static capture methods record the current pack or unpack pixel-store values and pixel buffer
 * binding, then unbind that buffer; the pack variant also zeroes its non-zero store values. Each
 * returns a PixelStoreState whose restore is called after the transfer to put the saved values
 * back.
 */
package net.selvotro.feather;

import java.nio.ByteBuffer;
import java.nio.IntBuffer;

import org.jetbrains.annotations.ApiStatus;
import org.lwjgl.opengl.GL11C;
import org.lwjgl.opengl.GL12C;
import org.lwjgl.opengl.GL13C;
import org.lwjgl.opengl.GL30C;
import org.lwjgl.opengl.GL32C;
import org.lwjgl.opengl.GL40C;

/**
 * Implementations supply the primitive calls, while the routing by target and the pixel-state
 * helpers live here once for all of them.
 */
@ApiStatus.Internal
public interface GlDevice {

    int getTextureParameter(int pname);


    void generateNames(int size, IntBuffer buffer);

    void bindTexture(int handle);


    void deleteNames(IntBuffer buffer);




    void attachTexture(GlStateSnapshot framebuffer, int attachment, int texture);




    void bindFramebuffer(GlStateSnapshot framebuffer);

    void uploadTexture1D(int target, int texture, int levels, TextureFormat2 format, int width);

    void uploadTexture2D(int target, int texture, int levels, TextureFormat2 format, int width, int height);

    void uploadTexture2DFlag(int target, int texture, int levels, TextureFormat2 format,
                        int width, int height, boolean flag);

    void uploadTexture3D(int target, int texture, int levels, TextureFormat2 format,
                     int width, int height, int depth);

    void uploadTexture3DFlag(int target, int texture, int levels, TextureFormat2 format,
                         int width, int height, int depth, boolean flag);

    void uploadTextureCube(int texture, int levels, TextureFormat2 format, int width, int height);

    void uploadTextureArray(int texture, int levels, TextureFormat2 format,
                        int width, int height, int layers);

    void uploadTextureBuffer(int target, int texture, int levels, TextureFormat2 format,
                         int width, int height, ByteBuffer buffer);

    void uploadSubTexture3D(int target, int texture, int levels, TextureFormat2 format, int xOffset,
                        int yOffset, int zOffset, int pixels, ByteBuffer buffer);

    void uploadSubTextureBlock(int target, int texture, int levels, TextureFormat2 format,
                           int xOffset, int yOffset, int zOffset, int width, int height,
                           int depth, ByteBuffer data);

    void uploadTextureSimple(int target, int texture, int levels, TextureFormat2 format, ByteBuffer data);


    void setInteger(int param, int ctx);

    void setViewport(int x, int y, int width, int height);

    void readPixelsInt(int x, int y, int width, IntBuffer buffer);

    void setParameterFloat(int target, int param, int texture, float value);

    float getLevelFloat(int target, int level, int param);

    int getLevelInt(int target, int level, int param);

    int getImageLevel(int target, int level, int param, int value);


    boolean supportsDirectAccess();

    boolean supportsClipping();

    /**
     * The descriptor's fields are read up front and only some are used per target. A 2D target
     * ignores depth and layers, while multisample targets pass getSamples() in the levels position
     * and ignore the mip count.
     */
    default void uploadTextureDesc(int target, int texture, TextureDesc desc) {
        TextureFormat2 format = desc.getFormat();
        int arrayLayers = desc.getArrayLayers();
        int mipmapLevels = desc.getMipLevels();
        int width = desc.getWidth();
        int height = desc.getHeight();
        int depth = desc.getDepth();
        switch (target) {
            case GL11C.GL_TEXTURE_1D:
                uploadTexture1D(target, texture, mipmapLevels, format, width);
                break;

            case GL11C.GL_TEXTURE_2D:
                uploadTexture2D(target, texture, mipmapLevels, format, width, height);
                break;

            case GL12C.GL_TEXTURE_3D:
                uploadTexture3D(target, texture, mipmapLevels, format, width, height, depth);
                break;

            case GL13C.GL_TEXTURE_CUBE_MAP:
                uploadTextureCube(texture, mipmapLevels, format, width, height);
                break;

            // A 1D array is stored as a 2D image whose rows are layers: width 256 with 8 layers
            // becomes uploadTexture2D with width 256 and height 8.
            case GL30C.GL_TEXTURE_1D_ARRAY:
                uploadTexture2D(target, texture, mipmapLevels, format, width, arrayLayers);
                break;

            // Likewise, a 2D array goes through the 3D upload with the layer count as depth, so
            // 64x64 with 4 layers becomes 64x64x4.
            case GL30C.GL_TEXTURE_2D_ARRAY:
                uploadTexture3D(target, texture, mipmapLevels, format, width, height, arrayLayers);
                break;

            // Cube map arrays have their own method, which takes no target argument and receives
            // the layer count separately.
            case GL40C.GL_TEXTURE_CUBE_MAP_ARRAY:
                uploadTextureArray(texture, mipmapLevels, format, width, height, arrayLayers);
                break;

            // Samples replace the mip count here, so a desc with 4 samples calls
            // uploadTexture2DFlag with 4 as levels.
            case GL32C.GL_TEXTURE_2D_MULTISAMPLE:
                uploadTexture2DFlag(
                        target, texture, desc.getSamples(), format, width, height, false
                );
                break;

            case GL32C.GL_TEXTURE_2D_MULTISAMPLE_ARRAY:
                uploadTexture3DFlag(
                        target, texture, desc.getSamples(), format, width, height, arrayLayers, false
                );
                break;

            default:
                // Any target not listed ends here; a target of 255 is reported as "Unknown texture
                // target: 0xFF".
                throw new IllegalStateException(String.format("Unknown texture target: 0x%X", target));
        }
    }

    /**
     * Only the pixel unpack buffer is unbound here. The row length and skip values are read but
     * not changed, so whatever strides were set stay in effect for the following upload.
     */
    static PixelStoreState captureUnpackState() {
        int rowLength = GL32C.glGetInteger(GL32C.GL_UNPACK_ROW_LENGTH);
        int skipPixels = GL32C.glGetInteger(GL32C.GL_UNPACK_SKIP_PIXELS);
        int skipRows = GL32C.glGetInteger(GL32C.GL_UNPACK_SKIP_ROWS);
        int skipImages = GL32C.glGetInteger(GL32C.GL_UNPACK_SKIP_IMAGES);

        int boundBuffer = GL32C.glGetInteger(GL32C.GL_PIXEL_UNPACK_BUFFER_BINDING);

        // Unbinding matters because while a buffer is bound, GL treats an upload's data pointer as
        // an offset into that buffer rather than client memory.
        if (boundBuffer != 0) {
            GL32C.glBindBuffer(GL32C.GL_PIXEL_UNPACK_BUFFER, 0);
        }

        return new PixelStoreState(true, rowLength, skipPixels, skipRows, skipImages, boundBuffer);
    }

    /**
     * Unlike the unpack variant, this resets each non-zero pack value to 0 so that a following
     * read writes tightly packed rows into client memory. It skips the call for values that are
     * already 0.
     */
    static PixelStoreState capturePackState() {
        int rowLength = GL32C.glGetInteger(GL32C.GL_PACK_ROW_LENGTH);
        int skipPixels = GL32C.glGetInteger(GL32C.GL_PACK_SKIP_PIXELS);
        int skipRows = GL32C.glGetInteger(GL32C.GL_PACK_SKIP_ROWS);
        int skipImages = GL32C.glGetInteger(GL32C.GL_PACK_SKIP_IMAGES);

        int boundBuffer = GL32C.glGetInteger(GL32C.GL_PIXEL_PACK_BUFFER_BINDING);

        if (rowLength != 0) {
            GL32C.glPixelStorei(GL32C.GL_PACK_ROW_LENGTH, 0);
        }
        if (skipPixels != 0) {
            GL32C.glPixelStorei(GL32C.GL_PACK_SKIP_PIXELS, 0);
        }
        if (skipRows != 0) {
            GL32C.glPixelStorei(GL32C.GL_PACK_SKIP_ROWS, 0);
        }
        if (skipImages != 0) {
            GL32C.glPixelStorei(GL32C.GL_PACK_SKIP_IMAGES, 0);
        }

        if (boundBuffer != 0) {
            GL32C.glBindBuffer(GL32C.GL_PIXEL_PACK_BUFFER, 0);
        }

        return new PixelStoreState(false, rowLength, skipPixels, skipRows, skipImages, boundBuffer);
    }

    /**
     * This is the snapshot returned by the capture methods. The unpack flag records which family
     * of state it came from, so restore writes back to the same family.
     */
    final class PixelStoreState {
        private final int rowLength;
        private final int skipPixels;
        private final int skipRows;
        private final int skipImages;
        private final int boundBuffer;
        private final boolean unpack;

        private PixelStoreState(boolean unpack, int rowLength, int skipPixels, int skipRows, int skipImages, int boundBuffer) {
            this.unpack = unpack;
            this.rowLength = rowLength;
            this.skipPixels = skipPixels;
            this.skipRows = skipRows;
            this.skipImages = skipImages;
            this.boundBuffer = boundBuffer;
        }

        /**
         * Restores all four store values unconditionally but rebinds the buffer only when one was
         * bound at capture, since capture left 0 bound. Calling it twice writes the same values
         * again.
         */
        public void restore() {
            if (this.unpack) {
                GL32C.glPixelStorei(GL32C.GL_UNPACK_ROW_LENGTH, this.rowLength);
                GL32C.glPixelStorei(GL32C.GL_UNPACK_SKIP_PIXELS, this.skipPixels);
                GL32C.glPixelStorei(GL32C.GL_UNPACK_SKIP_ROWS, this.skipRows);
                GL32C.glPixelStorei(GL32C.GL_UNPACK_SKIP_IMAGES, this.skipImages);

                if (this.boundBuffer != 0) {
                    GL32C.glBindBuffer(GL32C.GL_PIXEL_UNPACK_BUFFER, this.boundBuffer);
                }
            } else {
                GL32C.glPixelStorei(GL32C.GL_PACK_ROW_LENGTH, this.rowLength);
                GL32C.glPixelStorei(GL32C.GL_PACK_SKIP_PIXELS, this.skipPixels);
                GL32C.glPixelStorei(GL32C.GL_PACK_SKIP_ROWS, this.skipRows);
                GL32C.glPixelStorei(GL32C.GL_PACK_SKIP_IMAGES, this.skipImages);

                if (this.boundBuffer != 0) {
                    GL32C.glBindBuffer(GL32C.GL_PIXEL_PACK_BUFFER, this.boundBuffer);
                }
            }
        }
    }
}
