/*
 * Copies a region of an OpenGL texture into a GPU buffer with glGetTextureSubImage while that
 * buffer is bound as the pixel pack buffer, so the final argument is a byte offset into the
 * buffer. The pack pixel-store settings and the pack buffer binding are saved first and restored
 * in the finally block, so the copy leaves them as they were even if a call throws.
 */
package net.selvotro.feather;

import net.selvotro.feather.rhi.opengl.RhiGlStateManager;

import org.jetbrains.annotations.ApiStatus;
import org.lwjgl.opengl.ARBGetTextureSubImage;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL11C;
import org.lwjgl.opengl.GL12;
import org.lwjgl.opengl.GL21;

@ApiStatus.Internal
public class GlTextureCopier implements TextureCopier {
    private final GlStateSnapshot stateManager;

    public GlTextureCopier(GlStateSnapshot stateManager) {
        this.stateManager = stateManager;
    }

    @Override
    public void copyRegionFull(TextureView4 view,
                               BufferView bufferView,
                               int level,
                               int xoffset,
                               int yoffset,
                               int zoffset,
                               int width,
                               int height,
                               int depth,
                               TextureFormat2 format,
                               int bufferRowLength,
                               int bufferImageHeight) {

        GlRhiBuffer buffer = (GlRhiBuffer) bufferView.getBuffer();

        stateManager.savePixelStorePack();
        stateManager.saveBufferBinding(GL21.GL_PIXEL_PACK_BUFFER);

        try {
            // Row length and image height describe the buffer layout in pixels and rows; in GL, 0
            // means the copied width and height are used.
            GL11C.glPixelStorei(GL11.GL_PACK_ROW_LENGTH, bufferRowLength);
            GL11C.glPixelStorei(GL12.GL_PACK_IMAGE_HEIGHT, bufferImageHeight);
            // Rows are packed on 4-byte boundaries only for 4-byte formats; any other size, such
            // as a 3-byte format, uses 1 so rows get no padding.
            GL11C.glPixelStorei(GL11.GL_PACK_ALIGNMENT, format.getBytesPerPixel() == 4 ? 4 : 1);

            RhiGlStateManager.instance.setPixelStore(GL21.GL_PIXEL_PACK_BUFFER, buffer.getId());

            ARBGetTextureSubImage.glGetTextureSubImage(view.getGlId(),
                level,
                xoffset,
                yoffset,
                zoffset,
                width,
                height,
                depth,
                GlEnums.pixelFormatToGl(format),
                GlEnums.pixelTypeOfFormat(format),
                (int) bufferView.getSize(),
                bufferView.getOffset());
        } finally {
            stateManager.resetPixelStorePack();
            stateManager.resetBufferBinding(GL21.GL_PIXEL_PACK_BUFFER);
        }
    }
}
