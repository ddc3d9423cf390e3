/*
 * Renders one cosmetic preview into an offscreen color target and reads the pixels back into CPU
 * memory for a thumbnail. render declares the color texture and a depth texture of the same size.
 * It then adds a raster pass whose scene producer calls drawCosmetic with a camera built by
 * setupCamera, followed by a compute pass that copies the color output into a slot buffer.
 * Readback slots are fixed in number (ThumbnailGenerator.maxBudget) and shared across requests. A
 * caller gets an index from findFreeBuffer and passes it in the RenderRequest, and the readback
 * callback receives slot::reset to run when it is done with the bytes.
 */
package net.selvotro.feather;

import net.minecraft.class_7833;
import java.nio.ByteBuffer;
import java.util.concurrent.CompletableFuture;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;

import org.joml.Matrix4f;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL12;

@Singleton
public class ItemPreviewRenderer extends RenderPass<ItemPreviewRenderer.RenderRequest> {

    private static final String COMBINE_SHADER_PATH = "effects/combine.glsl";
    private static final String THRESHOLD_SHADER_PATH = "effects/threshold.glsl";

    private final ProgramUniforms combineEffect;
    private final ProgramUniforms thresholdEffect;
    private final SelectionOutlineRenderer cosmeticRenderer = new SelectionOutlineRenderer();
    private final TextureFactory textureFactory;

    private final PostProcessManager resources;
    /**
     * One slot per budget unit, created in the constructor and reused for the renderer's whole
     * life; a RenderRequest's bufferIndex indexes this array directly.
     */
    private final BufferSlot[] readbackBuffers;

    @Inject
    public ItemPreviewRenderer(PostProcessManager resources, TextureFactory textureFactory, LayoutManager shaderLayouts) {

        this.textureFactory = textureFactory;
        this.resources = resources;

        this.combineEffect = ProgramUniforms.create(shaderLayouts, resources.getOrCreatePipeline(COMBINE_SHADER_PATH));
        this.thresholdEffect = ProgramUniforms.create(shaderLayouts, resources.getOrCreatePipeline(THRESHOLD_SHADER_PATH));
        readbackBuffers = new BufferSlot[ThumbnailGenerator.maxBudget];

        for (int i = 0; i < ThumbnailGenerator.maxBudget; i++) {
            readbackBuffers[i] = new BufferSlot();
        }
    }

    /**
     * Scans from index 0 and returns the first index whose acquire() succeeds. It returns -1 when
     * every slot refuses, and that value must not be passed on as a bufferIndex because it is used
     * as an array index.
     */
    public int findFreeBuffer() {
        for (int i = 0; i < readbackBuffers.length; i++) {
            if (readbackBuffers[i].acquire()) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Only checks availability and acquires nothing, so a true result does not reserve a slot for
     * a later findFreeBuffer call.
     */
    public boolean hasFreeBuffer() {
        for (BufferSlot slot : readbackBuffers) {
            if (slot.isAvailable()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void render(RenderGraphView graph, final RenderRequest request) {
        TextureHandle colorOutput = graph.declareTexture("Thumbnail Color Output", request.colorTarget);
        TextureHandle depthOutput = graph.declareTexture("Thumbnail Depth Output", RhiTextureDesc.texture2D(
                request.colorTarget.getWidth(), request.colorTarget.getHeight(),
                InternalFormat.DEPTH32
        ).build());
        try (RasterRenderPassBuilder pass = graph.addPass("Draw Cosmetic")) {
            // Color clears to all-zero RGBA and depth clears to 1, so pixels the cosmetic does not
            // cover stay fully transparent.
            pass.setColorAttachment(0, colorOutput, OptionalVector4.of(0f, 0f, 0f, 0f));
            pass.setDepthAttachment(depthOutput, OptionalFloat.one());

            final Matrix4f projection = new Matrix4f();
            final Matrix4f view = new Matrix4f();
            setupCamera(projection, view, request);

            pass.setGlobalUniformData(graph.getContext().globalUniforms()
                    .withProjection(projection)
                    .withView(view)
                    .withLightDirections(LightDirections.LIGHT_DIRECTION_2, LightDirections.LIGHT_DIRECTION_3));

            // The lambda captures the same projection that was passed to the global uniforms, so
            // drawCosmetic computes its screen offset against the matrix the pass draws with.
            pass.setSceneProducer((context, pipeline) -> drawCosmetic(request, pipeline, projection));
        }

        BufferSlot slot = readbackBuffers[request.bufferIndex];
        // The slot named by bufferIndex is released here, before its buffer is requested and
        // filled below.
        slot.release();

        try (PassBuilder read = graph.addComputePass("Read")) {
            read.addRead(colorOutput);
            // 122 header bytes precede the BGRA pixel data
            final ByteBuffer buffer = slot.getBuffer(122 + request.setup.width * request.setup.height * TextureUtil.getBytesPerPixel(GL12.GL_BGRA, GL11.GL_UNSIGNED_BYTE));
            buffer.position(122);
            read.execute(context -> {
                final CompletableFuture<ByteBuffer> byteBufferCompletableFuture = context.readback(new PassPayload(colorOutput, buffer, PixelFormat2.BGRA, PixelType.UNSIGNED_BYTE));
                // When the readback completes, the callback gets the filled buffer together with
                // slot::reset to run once it has finished with it.
                byteBufferCompletableFuture.thenAccept(b -> request.readbackCallback.finish(b, slot::reset));
                slot.setPending(byteBufferCompletableFuture);
            });
        }

    }

    private void drawCosmetic(final RenderRequest request, final SceneSink sink, final Matrix4f projectionMatrix) {
        // 1. Setup context for the request data
        final int viewportWidth = request.colorTarget.getWidth();
        final int viewportHeight = request.colorTarget.getHeight();
        final int fov = 30;
        // Distance at which a plane spans exactly viewportHeight units under a 30 degree vertical
        // field of view, (h/2)/tan(15°). For h = 256 that is 128 / 0.268 ≈ 477.7, the same value
        // setupCamera computes.
        final float sceneDistance = (float) (viewportHeight / 2.0F / Math.tan((float) Math.toRadians(fov) / 2.0F));
        final ElementSettings renderInfo = request.setup.renderInfo;

        // The outline renderer is a single field reused for every request, so it is reset before
        // being set up for this viewport.
        this.cosmeticRenderer.reset();
        this.cosmeticRenderer.setup(renderInfo, viewportWidth, viewportHeight);

        // 2. Collect data from cosmetic renderer
        final ColorScheme colorScheme = this.cosmeticRenderer.getCenter();
        // The scale is derived from the same projection and distance the pass uses, so the
        // cosmetic's size follows the viewport.
        final float previewScale = this.cosmeticRenderer.computeScreenOffset(projectionMatrix, sceneDistance);

        // 3. Emit data into graphics context
        final TextureKey atlasKey = new TextureKey(renderInfo.anchor, new FrameIndices(renderInfo.zIndex));
        final AnimatablePlayerState playerState = RenderStateFactory.createRenderState(
                renderInfo.profile,
                new Matrix4f(),
                0xF000F0,
                1.0f,
                renderInfo.enabled,
                null
        );
        sink.submitSceneData(new PreviewPlayerData(playerState, atlasKey, 0, 0, previewScale,
                renderInfo.offsetX, renderInfo.offsetY, colorScheme));
    }

    /**
     * Builds a 30 degree perspective viewed from distance (h/2)/tan(15°), with a depth window of
     * max(200, h) on each side; near is clamped to 0.1 so it stays positive. For h = 256: distance
     * ≈ 477.7, near ≈ 221.7, far ≈ 733.7. For h = 100: distance ≈ 186.6, near would be -13.4 so
     * 0.1 is used, and far ≈ 386.6.
     */
    private void setupCamera(final Matrix4f projectionMatrix, final Matrix4f viewMatrix, final RenderRequest request) {
        final int height = request.colorTarget.getHeight();
        final int width = request.colorTarget.getWidth();

        final float fov = (float) Math.toRadians(30);
        final float distance = (float) (height / 2f / Math.tan(fov / 2));
        final float buffer = Math.max(200, height);

        final float near = Math.max(0.1f, distance - buffer);
        final float far = distance + buffer;

        projectionMatrix.identity();
        projectionMatrix.setPerspective(fov, (float) width / height, near, far);
        projectionMatrix.rotate(class_7833.field_40716.rotationDegrees(180));

        viewMatrix.identity();

        // JOML post-multiplies, so a point is first rotated, then Y-mirrored, then moved by
        // distance along Z.
        viewMatrix.translate(0.0F, 0.0F, distance);
        viewMatrix.scale(1.0F, -1.0F, 1.0F);
        viewMatrix.rotate(class_7833.field_40716.rotationDegrees(180));
    }

    /**
     * Immutable description of one preview: the thumbnail setup, the color target whose size
     * drives the camera, the callback that receives the pixels, and a readback slot index that
     * must come from findFreeBuffer.
     */
    public static class RenderRequest {
        public final ThumbnailGenerator.ThumbnailRequest setup;
        public final RhiTextureDesc colorTarget;
        public final ReadbackCallback readbackCallback;
        public final int bufferIndex;

        public RenderRequest(final ThumbnailGenerator.ThumbnailRequest setup, final RhiTextureDesc texture,
                             ReadbackCallback readbackCallback, final int bufferIndex) {
            this.setup = setup;
            this.colorTarget = texture;
            this.readbackCallback = readbackCallback;
            this.bufferIndex = bufferIndex;
        }
    }

}
