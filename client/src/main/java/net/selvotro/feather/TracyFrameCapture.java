package net.selvotro.feather;

import java.nio.ByteBuffer;

/**
 * Post effect of the Tracy frame capture: scales the frame's color target down into a small
 * texture, reads that back into the capture buffer and hands the pixels to Tracy as the frame
 * image.
 */
public class TracyFrameCapture extends RenderPass2<TracyFrameCapture.CaptureInput> {
    private final PostProcessPasses postEffectUtil;

    public TracyFrameCapture(PostProcessPasses postEffectUtil) {
        this.postEffectUtil = postEffectUtil;
    }

    @Override
    public void build(RenderGraphBuilder builder, CaptureInput data) {
        TextureHandle color = builder.getDefaultPass().getLightTheme();
        // Without a color target there is nothing to capture this frame.
        if (color == null) {
            return;
        }

        TextureHandle scaled = builder.load("Tracy Frame Capture", TextureDesc.texture2d(data.width(), data.height(), TextureFormat2.RGBA8_UNORM)
                .withUsage(TextureUsage.TRANSFER_DST, TextureUsage.TRANSFER_SRC)
                .build());

        this.postEffectUtil.addCustomPass(builder, "Tracy Frame Downscale",
                new BlitRequest(color, ClipRegion.getUnbounded(), scaled, ClipRegion.getUnbounded(), FilterMode2.LINEAR));

        try (PassBuilder pass = builder.createPass("Tracy Frame Readback")) {
            pass.onScreenChanged(scaled);
            // GL textures are stored bottom-up, so Tracy flips the image.
            pass.onScreenEvent(cmdList -> cmdList.readPixelsAsync(new ReadbackTextureInfo(scaled, data.buffer(), TextureFormat2.RGBA8_UNORM))
                    .thenAccept(pixels -> DisableFlags.frameImage(pixels, data.width(), data.height(), 0, true)));
        }
    }

    /**
     * The buffer the capture is read into (width × height × 4 bytes) and the capture size.
     */
    public record CaptureInput(ByteBuffer buffer, int width, int height) {
    }
}
