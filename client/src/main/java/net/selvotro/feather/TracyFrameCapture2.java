package net.selvotro.feather;

import java.nio.ByteBuffer;

import net.selvotro.vendor.com.google.inject.Singleton;
import net.selvotro.vendor.javax.inject.Inject;

/**
 * Render feature that enqueues the Tracy frame-capture post effect into
 * {@link RenderPhase#GUI_END} when frame capture is enabled.
 */
@Singleton
public class TracyFrameCapture2 implements RenderFeature {
    private static final String FRAME_CAPTURE_ID = "feather:tracy_frame_capture";

    /** Master toggle for frame capture. */
    private static final boolean ENABLED = DisableFlags.frameCaptureEnabled;

    /** Capture size in pixels. */
    private static final int WIDTH = 320;
    private static final int HEIGHT = 180;

    private final TracyFrameCapture postEffect;

    /** Native buffer the capture is read back into; allocated in {@link #initialize()}. */
    private ByteBuffer buffer;

    @Inject
    public TracyFrameCapture2(FrameExecutor executor, PostProcessPasses postEffectUtil) {
        this.postEffect = new TracyFrameCapture(postEffectUtil);
        // Registers itself during construction, before initialize has allocated the buffer; bind
        // tolerates that.
        executor.getPassRegistry().register(this);
    }

    @Override
    public String getName() { return FRAME_CAPTURE_ID; }

    /**
     * 320 × 180 pixels × 4 bytes = 230,400 bytes.
     */
    @Override
    public void initialize() {
        // 4 bytes per pixel.
        this.buffer = BufferUtil.allocateNative(WIDTH * HEIGHT * 4);
    }

    @Override
    public void close() {
        this.buffer = null;
    }

    @Override
    public void onBeforeFrame() {
    }

    @Override
    public void bind(RenderQueue2 queue, ResourceLoader resourcePool) {
        if (!ENABLED) return;
        if (DisableFlags.isDisabled()) return;
        // Null before initialize and after close; nothing is enqueued then.
        if (this.buffer == null) return;
        TracyFrameCapture.CaptureInput data =
                new TracyFrameCapture.CaptureInput(this.buffer, WIDTH, HEIGHT);
        // Uses the largest possible priority value within GUI_END.
        queue.enqueue(RenderPhase.GUI_END, postEffect, data, Integer.MAX_VALUE);
    }

    @Override
    public void onAfterFrame() {
    }
}
