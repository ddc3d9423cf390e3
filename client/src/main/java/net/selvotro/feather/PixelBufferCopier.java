/*
 * Copies a texture region into a GL buffer by binding it as the pixel pack buffer and reading each
 * depth layer through a pooled read framebuffer with glReadPixels. Framebuffer, pack buffer and
 * pack store state is saved first and restored in finally, so the caller's state survives even
 * when a read throws.
 */
package net.selvotro.feather;

import net.selvotro.feather.rhi.opengl.RhiGlStateManager;

import org.jetbrains.annotations.ApiStatus;
import org.lwjgl.opengl.GL11C;
import org.lwjgl.opengl.GL12C;
import org.lwjgl.opengl.GL21C;
import org.lwjgl.opengl.GL30C;

@ApiStatus.Internal
public class PixelBufferCopier implements TextureCopier {
    private final GlStateSnapshot stateManager;
    private final FramebufferPool framebufferPool;

    @Override
    public void copyRegionFull(
        TextureView4 view,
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
        int bufferImageHeight
    ) {
        GlRhiBuffer buffer = (GlRhiBuffer) bufferView.getBuffer();

        this.stateManager.saveFramebuffers();
        this.stateManager.saveBufferBinding(GL21C.GL_PIXEL_PACK_BUFFER);
        this.stateManager.savePixelStorePack();

        try {
            RhiGlStateManager.instance.setPixelStore(GL21C.GL_PIXEL_PACK_BUFFER, buffer.getId());
            // Row length and image height describe the buffer layout, with zero meaning tightly
            // packed to width and height; alignment 1 allows rows of any byte size.
            GL11C.glPixelStorei(GL11C.GL_PACK_ROW_LENGTH, bufferRowLength);
            GL11C.glPixelStorei(GL12C.GL_PACK_IMAGE_HEIGHT, bufferImageHeight);
            GL11C.glPixelStorei(GL11C.GL_PACK_ALIGNMENT, 1);

            for(int i = 0; i < depth; ++i) {
                GlFramebuffer framebuffer = this.framebufferPool.getOrCreateForTextureLayer(
                    String.format("CopySource[%d]", i),
                    view,
                    level,
                    zoffset + i
                );
                // A null framebuffer skips that layer and leaves its slice of the buffer
                // unwritten. With bufferImageHeight 0 and height 64, layer 2 skips 128 rows, two
                // images past the offset.
                if (framebuffer != null) {
                    // The per-layer pixel-store value skips i whole images as rows, while every read
                    // passes the same bufferView offset.
                    GL11C.glPixelStorei(GL11C.GL_PACK_SKIP_ROWS, i * (bufferImageHeight != 0 ? bufferImageHeight : height));
                    RhiGlStateManager.instance.bindFramebuffer(GL30C.GL_READ_FRAMEBUFFER, framebuffer.getResourceId());
                    // With a pack buffer bound, the last argument is a byte offset into that
                    // buffer, not a client pointer.
                    GL11C.glReadPixels(
                        xoffset, yoffset, width, height, GlEnums.pixelFormatToGl(format), GlEnums.pixelTypeOfFormat(format), bufferView.getOffset()
                    );
                }
            }
        } finally {
            this.stateManager.resetFramebuffers();
            this.stateManager.resetBufferBinding(GL21C.GL_PIXEL_PACK_BUFFER);
            this.stateManager.resetPixelStorePack();
        }

    }

    public PixelBufferCopier(GlStateSnapshot stateManager, FramebufferPool framebufferPool) {
        this.stateManager = stateManager;
        this.framebufferPool = framebufferPool;
    }
}
