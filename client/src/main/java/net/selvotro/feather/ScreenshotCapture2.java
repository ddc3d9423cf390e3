/*
 * Frame-driven screenshot sequence, with captureFrame called once per frame. The first call saves
 * the window and framebuffer sizes and resizes to the requested size, and the second only counts.
 * The third captures the main render target into targetFile and restores the saved sizes even if
 * the capture throws. The calls return false, false, then true, and every later call would capture
 * and restore again.
 */
package net.selvotro.feather;

import java.io.File;

import org.spongepowered.asm.mixin.Unique;

public class ScreenshotCapture2 {
    @Unique
    private static final ValueHolder<ScreenshotModule> captureService = ModuleRegistry2.lazy(ScreenshotModule.class);

    /* The screenshot is taken once this many frames have been counted after resizing */
    private static final int CAPTURE_FRAME_INDEX = 2;

    private final File targetFile;
    private int frameCounter;

    /* Window state saved before resizing, restored after the capture */
    private int savedFramebuffer;
    private int savedViewport;
    private int savedScissor;
    private int savedBlend;


    public ScreenshotCapture2(File targetFile) {
        this.targetFile = targetFile;
    }

    public boolean captureFrame(int width, int height) {
        if (this.frameCounter == 0) {
            // Despite their names, these fields hold window width, window height, framebuffer
            // width and framebuffer height, and they are passed back in that order on restore.
            this.savedFramebuffer = WindowUtils.getWindowWidth();
            this.savedViewport = WindowUtils.getWindowHeight();
            this.savedScissor = WindowUtils.getFramebufferWidth();
            this.savedBlend = WindowUtils.getFramebufferHeight();
            WindowUtils.resize(width, height);
        } else if (this.frameCounter >= CAPTURE_FRAME_INDEX) {
            try {
                captureService.getValue().captureFrame(this.targetFile, MinecraftHelper.getMainRenderTarget(), false, true, true);
            } finally {
                // Restore the previous window size
                WindowUtils.resizeWithFramebuffer(this.savedFramebuffer, this.savedViewport, this.savedScissor, this.savedBlend);
            }
        }

        this.frameCounter++;

        return this.frameCounter > CAPTURE_FRAME_INDEX;
    }
}
