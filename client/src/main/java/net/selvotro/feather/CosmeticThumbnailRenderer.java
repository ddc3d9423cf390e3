/*
 * Renders a player cosmetic preview into an offscreen texture and copies the pixels back to memory
 * as a thumbnail. A caller reserves one slot from a fixed pool of staging buffers with
 * findFreeSlot and passes its index in ThumbnailData. build then adds two passes. The draw pass
 * clears the target and submits the preview through submitPreview, using the camera from
 * setupCamera. The read pass copies the color target asynchronously into the slot's buffer. The
 * filled buffer goes to the request's callback, and the slot is released once the readback
 * completes.
 */
package net.selvotro.feather;

import gg.telvavio.renderer.matrix.FWorldPose;
import gg.telvavio.renderer.rendergraph.scene.ISceneCollector;

import java.nio.ByteBuffer;
import java.util.concurrent.CompletableFuture;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;

import org.joml.Matrix4f;
import org.lwjgl.opengl.GL11;

/**
 * Render pass that draws a cosmetic preview into a thumbnail target and reads it back into a staging buffer.
 */
@Singleton
public class CosmeticThumbnailRenderer extends RenderPass2<CosmeticThumbnailRenderer.ThumbnailData> {
    private static final String COMBINE_SHADER = "effects/combine.glsl";
    private static final String THRESHOLD_SHADER = "effects/threshold.glsl";

    private final ShaderProgramData combinePass;
    private final ShaderProgramData thresholdPass;
    /**
     * Reused for every thumbnail; submitPreview resets it before each use, so one request's layout
     * never carries into the next.
     */
    private final CameraDistanceCalculator previewLayout = new CameraDistanceCalculator();
    private final BlurPostEffect blurPipeline;
    private final PostProcessPasses postEffectUtil;
    /**
     * One staging buffer per thumbnail that can be in flight in a frame; the slot index in
     * ThumbnailData picks the buffer that build reads back into.
     */
    private final StagingBuffer[] slots;

    @Inject
    public CosmeticThumbnailRenderer(
        PostProcessPasses postEffectUtil,
        BlurPostEffect blurPipeline,
        LayoutManager layoutManager
    ) {
        this.blurPipeline = blurPipeline;
        this.postEffectUtil = postEffectUtil;

        RenderPipeline3 combinePipeline = this.postEffectUtil.getCachedPipeline(COMBINE_SHADER);
        this.combinePass = ShaderProgramData.create(layoutManager, combinePipeline);

        RenderPipeline3 thresholdPipeline = this.postEffectUtil.getCachedPipeline(THRESHOLD_SHADER);
        this.thresholdPass = ShaderProgramData.create(layoutManager, thresholdPipeline);

        this.slots = new StagingBuffer[ThumbnailGenerator.MAX_PER_FRAME];
        for (int i = 0; i < ThumbnailGenerator.MAX_PER_FRAME; i++) {
            this.slots[i] = new StagingBuffer();
        }
    }

    /**
     * Returns a free slot to generate a thumbnail into and marks the slot as taken. Returns {@code -1} if no slot is free.
     */
    public int findFreeSlot() {
        // Takes the first slot whose tryAcquire succeeds, so lower slots are reused first. The
        // index must go into ThumbnailData before build, which indexes slots directly and so
        // cannot take -1.
        for (int i = 0; i < this.slots.length; i++) {
            if (this.slots[i].tryAcquire()) return i;
        }

        return -1;
    }

    /**
     * Whether any slot is currently busy.
     */
    public boolean hasBusySlot() {
        for (StagingBuffer slot : this.slots) {
            if (slot.isReady()) return true;
        }

        return false;
    }

    @Override
    public void build(RenderGraphBuilder renderGraphBuilder, ThumbnailData data) {
        // The color target comes from the caller's descriptor; depth is a transient target of the
        // same size, created only for this graph.
        TextureHandle outputColorHandle = renderGraphBuilder.load(
            "Thumbnail Color Output", data.outputDescriptor);
        TextureDesc depthDescriptor = TextureDesc.texture2d(
            data.outputDescriptor.getWidth(),
            data.outputDescriptor.getHeight(),
            TextureFormat2.DEPTH32
        ).withUsage(
            TextureUsage.RENDER_TARGET,
            TextureUsage.TRANSIENT
        ).build();
        TextureHandle outputDepthHandle = renderGraphBuilder.load("Thumbnail FDepth Output", depthDescriptor);

        try (RenderPassBuilder passBuilder = renderGraphBuilder.findResource("Draw Cosmetic")) {
            // Color starts as transparent black, so only the drawn cosmetic leaves visible pixels
            // in the thumbnail.
            passBuilder.updateFrame(0, outputColorHandle, ColorLoadOp.rgba(0, 0, 0, 0));
            passBuilder.updateLayer(outputDepthHandle, DepthLoadOp.load());

            Matrix4f projectionMatrix = new Matrix4f();
            Matrix4f modelViewMatrix = new Matrix4f();

            // The same projection is folded into the global pass data and also handed to
            // submitPreview, which needs it to compute the preview scale.
            setupCamera(projectionMatrix, modelViewMatrix, data);

            MatrixTransform globalData = renderGraphBuilder.getDefaultPass().getMetadata()
                .mulLeft(projectionMatrix)
                .mulRight(modelViewMatrix)
                .setBounds(LightDirections.RIM_LIGHT, LightDirections.AMBIENT_LIGHT);
            passBuilder.setPopupSize(globalData);

            // The draw is deferred: the lambda runs when the pass executes and captures data and
            // projectionMatrix from this build call.
            passBuilder.setCursor((context, collector)
                -> submitPreview(data, collector, projectionMatrix));
        }

        StagingBuffer slot = this.slots[data.slotIndex];

        // Read the rendered color target back into the slot's staging buffer, after a 122-byte header.
        try (PassBuilder passBuilder = renderGraphBuilder.createPass("Read")) {
            passBuilder.onScreenChanged(outputColorHandle);

            // Sized from the request's width and height. At 4 bytes per pixel, a 128 by 128
            // request needs 122 + 65536 = 65658 bytes, and the pixels start right after the
            // header.
            int bufferSize = 122
                + data.request.width * data.request.height
                * FeatherTexture.bytesPerPixel(GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE);
            ByteBuffer readBuffer = slot.getBuffer(bufferSize);
            readBuffer.position(122);

            passBuilder.onScreenEvent(cmdList -> {
                ReadbackTextureInfo readInfo = new ReadbackTextureInfo(
                    outputColorHandle,
                    readBuffer,
                    TextureFormat2.RGBA8_UNORM
                );
                // The readback is asynchronous, so the slot stays taken after build returns until
                // the future finishes.
                CompletableFuture<ByteBuffer> future = cmdList.readPixelsAsync(readInfo);
                // The callback receives the filled buffer and a way to discard the slot's buffer;
                // the slot keeps the future as pending and is freed once the readback completes.
                future.thenAccept(resultBuffer -> data.callback.finish(resultBuffer, slot::discardBuffer))
                    .whenComplete((ignored, error) -> slot.release());
                slot.setPending(future);
            });
        }
    }

    private void submitPreview(ThumbnailData data, ISceneCollector collector, Matrix4f projectionMatrix) {
        int width = data.outputDescriptor.getWidth();
        int height = data.outputDescriptor.getHeight();

        float angle = (float) Math.toRadians(30.0);
        // Distance at which the full height fills a 30° vertical view, height / 2 / tan(15°): for
        // a 256-pixel target, 128 / 0.268 ≈ 478. setupCamera computes the same value, so the two
        // must stay in step.
        float zCenter = (float) (height / 2f / Math.tan(angle / 2f));

        RenderSettings info = data.request.info;

        this.previewLayout.reset();
        // The focus point and camera distance read below come from the layout just updated with
        // this request's settings and the target size.
        this.previewLayout.update(info, width, height);

        Vector3f2 positionAnchor = this.previewLayout.getFocusPosition();

        float previewScale = this.previewLayout.computeCameraDistance(projectionMatrix, zCenter);

        CosmeticSettings cosmeticDescriptor = new CosmeticSettings(
            data.request.info.extra,
            new FrameSelection(data.request.info.count)
        );
        AnimatablePlayerState playerState = RenderStateConverter.toRenderData(
            data.request.info.profile,
            15728880,
            1,
            data.request.info.enabled,
            null
        );
        // The layout's scale and the request's own scale and offset are passed side by side, along
        // with the focus position.
        PlayerPreview playerData = new PlayerPreview(
            new FWorldPose(),
            playerState,
            cosmeticDescriptor,
            0,
            0,
            previewScale,
            info.scale,
            info.offset,
            positionAnchor
        );
        collector.submit(playerData);
    }

    private void setupCamera(Matrix4f outProjectionMatrix, Matrix4f outModelViewMatrix, ThumbnailData data) {
        int height = data.outputDescriptor.getHeight();
        int width = data.outputDescriptor.getWidth();

        float angle = (float) Math.toRadians(30.0);
        float zCenter = (float) (height / 2f / Math.tan(angle / 2f));

        // The depth range spans at least 200 units on either side of zCenter. For height 256,
        // zCenter ≈ 478 gives near ≈ 222 and far ≈ 734. For height 100, zCenter ≈ 187 would give a
        // negative near plane, so near is clamped to 0.1 and far is ≈ 387.
        float zOffset = Math.max(200f, height);

        float zNear = Math.max(0.1f, zCenter - zOffset);
        float zFar = zCenter + zOffset;

        outProjectionMatrix.identity();
        ProjectionMatrices.perspective(
            outProjectionMatrix,
            angle,
            (float) width / height,
            zNear,
            zFar
        );
        // The projection also gets a 180° turn about Y, while the model-view moves the scene
        // zCenter units along Z, flips Y and turns 180° about Y.
        outProjectionMatrix.rotate(Rotation.ROTATION_Y.rotateDegrees(180));

        outModelViewMatrix.identity();
        outModelViewMatrix.translate(0, 0, zCenter);
        outModelViewMatrix.scale(1, -1, 1);
        outModelViewMatrix.rotate(Rotation.ROTATION_Y.rotateDegrees(180));
    }

    /**
     * Everything one build call needs: the request, the output texture description, the callback
     * that receives the pixels, and the slot reserved with findFreeSlot.
     */
    public static class ThumbnailData {
        public final ThumbnailGenerator.GenerationRequest request;
        public final TextureDesc outputDescriptor;
        public final BufferFinishCallback callback;
        /**
         * Must be a slot already acquired through findFreeSlot; build reads back into this slot
         * and releases it once the readback completes.
         */
        public final int slotIndex;

        public ThumbnailData(
            ThumbnailGenerator.GenerationRequest request,
            TextureDesc outputDescriptor,
            BufferFinishCallback generationCallback,
            int reservedSlotIndex
        ) {
            this.request = request;
            this.outputDescriptor = outputDescriptor;
            this.callback = generationCallback;
            this.slotIndex = reservedSlotIndex;
        }
    }
}
