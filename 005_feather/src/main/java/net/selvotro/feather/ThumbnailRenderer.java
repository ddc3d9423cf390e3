/*
 * Renders an entity preview offscreen into one of three rotating render targets and hands the
 * pixels to a consumer. render first makes sure the targets are big enough and then picks the next
 * target. It then draws the background and the model with a perspective camera sized to the
 * target, applies the optional gloom pass and reads the pixels back. close queues the release of
 * the targets and the pipeline as an async task.
 */
package net.selvotro.feather;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Consumer;

import net.selvotro.geckolib.geckolib.core.animatable.model.CoreGeoBone;
import net.selvotro.geckolib.geckolib.model.GeoModel;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.joml.Vector3fc;

public class ThumbnailRenderer implements AutoCloseable {
    private static final long TIMEOUT = 2 * 60 * 1000;

    private final PreviewRenderer previewRenderer;
    @Nullable
    private GloomPipeline gloomPipeline;

    private List<RenderTarget> thumbnails;
    private int index = 0;

    private final RenderState renderState = new RenderState();

    public ThumbnailRenderer(PreviewRenderer previewRenderer) {
        this.previewRenderer = previewRenderer;
        this.thumbnails = new ArrayList<>();

        try {
            // Any failure while creating the gloom pipeline is logged and leaves it null;
            // thumbnails are then rendered without that pass.
            this.gloomPipeline = new GloomPipeline(ResizableBuffer.ResizeMode.REALLOCATE_ON_BIGGER_SIZE);
        } catch (Throwable t) {
            Log2.debugLogger.log("ThumbnailRenderer", "Unable to create the gloom pipeline: {}", Log2.describe(t));
        }
    }

    @Override
    public void close() {
        // Runs through RenderMatrices so the targets and pipeline are released on the GL side.
        RenderMatrices.runAsync(() -> {
            for (RenderTarget thumbnail : this.thumbnails) thumbnail.close();
            this.thumbnails.clear();
            // Once this task has run, thumbnails is null, so no render call may follow close.
            this.thumbnails = null;
            if (this.gloomPipeline != null) {
                this.gloomPipeline.close();
                this.gloomPipeline = null;
            }
        }, "Destroying ThumbnailRenderer");
    }

    public boolean ensureThumbnailSize(int width, int height) {
        // Targets are reused while the first one covers the request; all three always share one
        // size.
        if (!this.thumbnails.isEmpty() && this.thumbnails.get(0).getWidth() >= width && this.thumbnails.get(0).getHeight() >= height) {
            return true;
        }

        if (!this.thumbnails.isEmpty()) {
            // Sizes only grow: existing 256x128 targets with a 200x300 request are reallocated,
            // all three, at 256x300.
            width = Math.max(this.thumbnails.get(0).getWidth(), width);
            height = Math.max(this.thumbnails.get(0).getHeight(), height);
        }

        for (RenderTarget thumbnail : this.thumbnails) {
            thumbnail.close();
        }
        this.thumbnails.clear();

        for (int i = 0; i < 3; i++) {
            String label = "thumbnail_renderer#" + i;
            RenderTarget thumbnail = new RenderTarget(label, width, height, true);
            this.thumbnails.add(thumbnail);
        }
        return true;
    }

    /**
     * Renders a thumbnail and passes a buffer with its pixels to the consumer.
     *
     * @param info     The information about the scene to render.
     * @param consumer The Consumer to process the thumbnail pixels.
     * @return {@code true} if the thumbnail was rendered.
     */
    public boolean render(ThumbnailGenerator.ThumbnailRequest info, Consumer<ByteBuffer> consumer) {
        if (!this.ensureThumbnailSize(info.width, info.height)) {
            return false;
        }

        // The index advances before use, so with three targets successive calls use 1, 2, 0, 1 and
        // so on, and a target is not drawn into again for two more calls.
        this.index = (this.index + 1) % this.thumbnails.size();
        RenderTarget thumbnail = this.thumbnails.get(this.index);
        this.renderThumbnail(thumbnail, info.thumbnailInfo, info.width, info.height);

        // The buffer holds width * height pixels at the given bytes per pixel, plus 122 leading
        // bytes. Pixels are written after those 122 bytes, and the rewind hands the consumer the
        // buffer from position 0.
        ByteBuffer buf = BufferAllocator.allocate(info.width * info.height * PixelFormat.bytesPerPixel(32993, 5121) + 122);
        buf.position(122);
        PixelReader.read(thumbnail, 0, 0, info.width, info.height, buf, 32993);
        buf.rewind();
        consumer.accept(buf);
        return true;
    }

    public void renderThumbnail(RenderTarget rt, ThumbnailInfo info, int width, int height) {
        // Clears to white with zero alpha, so pixels the drawing never touches come out
        // transparent.
        FramebufferScope.bind(rt, new FramebufferOptions().clearColor(1.0F, 1.0F, 1.0F, 0.0F).viewport(0, 0, width, height));
        try {
            RenderPhase.projection.ortho(-width / 2f, width / 2f, height / 2f, -height / 2f, 1000, 21000, null,
                () -> this.renderEntity(info, width, height));
        } finally {
            // Unbinding in finally restores the framebuffer even if drawing throws; the gloom pass
            // then runs on the finished target.
            FramebufferScope.unbind();
        }

        if (this.gloomPipeline != null) {
            this.gloomPipeline.apply(rt);
        }
    }

    public void renderEntity(ThumbnailInfo info, int width, int height) {

        // The background is drawn before the model. The render cache is created lazily, once per
        // entity state, and kept on that state; the resets at the end run only when rendering
        // returns normally.
        this.drawBackground(info, width, height);
        var state = info.entityState;
        if (state.renderCache == null) {
            state.renderCache = previewRenderer.createCache(state);
        }
        state.setEntity(info.entity);
        state.setThumbnailMode(true);
        state.setPose(info.rotation);
        this.resetBonePoses(info);
        this.renderModel(info, width, height);
        state.setEntity(null);
        state.setThumbnailMode(false);
    }

    private void resetBonePoses(ThumbnailInfo info) {
        // Bones are reset only for entities mapped to an AnimatedModelRenderer that has a model.
        // Each registered bone takes its rotation, position and scale from its initial snapshot,
        // and then the renderer draws once with the thumbnail's partial tick.
        if (!(ArmRenderHelper.renderers.get(info.entity) instanceof AnimatedModelRenderer renderer)) return;

        final GeoModel model = renderer.getGeoModel();

        if (model == null) return;

        for (CoreGeoBone bone : (Collection<CoreGeoBone>) (Collection) model.getAnimationProcessor().getRegisteredBones()) {
            bone.updateRotation(bone.getInitialSnapshot().getRotX(), bone.getInitialSnapshot().getRotY(), bone.getInitialSnapshot().getRotZ());
            bone.updatePosition(bone.getInitialSnapshot().getOffsetX(), bone.getInitialSnapshot().getOffsetY(), bone.getInitialSnapshot().getOffsetZ());
            bone.updateScale(bone.getInitialSnapshot().getScaleX(), bone.getInitialSnapshot().getScaleY(), bone.getInitialSnapshot().getScaleZ());
        }

        renderer.render(info.entityState, 1, true, info.partialTick);
    }

    private void renderModel(ThumbnailInfo scene, int width, int height) {
        float fovy = (float) Math.toRadians(30); // 30°

        // distance at which half the height fills half the field of view: d = (h / 2) / tan(fov / 2)
        float dist = (float) (height / 2f / Math.tan(fovy / 2f));

        // Example with height 300: dist = 150 / tan(15°) ≈ 559.8 and delta is 300, so depth runs
        // from about 259.8 to 859.8. With height 100, dist ≈ 186.6 and the near plane clamps to
        // 0.1.
        final float delta = Math.max(200, height);
        var projection = RenderPhase.matrices.perspective(fovy, (float) width / height, Math.max(0.1f, dist - delta), dist + delta);

        RenderPhase.matrices.multiply(projection, Axis.X.degrees(180));

        var modelview = new Matrix4f();
        modelview.translate(0, 0, dist);  //distance according to the fov
        modelview.scale(1, -1, 1);        //flip y
        modelview.rotate(Axis.X.degrees(180));    //flip entity

        // The modelview mirrors the matrix-stack setup below: move out by dist, flip y, then
        // rotate 180° about X.
        final WorldRenderContext w = new WorldRenderContext(ProfileSection.CUSTOM_PASS, projection, modelview,
            new Vector3fc[]{new Vector3f(0, 0, 1), new Vector3f(0, 1, 0)});

        RenderPhase.projection.run(() -> projection,
            () -> RenderPhase.projection.runWithModelView(
                 () -> {
                    RenderMatrices.pushStack();
                    RenderMatrices.translateDouble(0, 0, dist);
                    RenderMatrices.scaleDouble(1, -1, 1);
                    RenderMatrices.rotate(Axis.X.degrees(180));
                },
                () -> {
                    WorldRenderDispatcher dispatcher = ProviderFactory.get(WorldRenderDispatcher.class);
                    dispatcher.begin(w);
                    {
                        // The render state is reset and set up for this scene before its params
                        // are built, so nothing carries over from the previous thumbnail.
                        this.renderState.reset();
                        this.renderState.setup(scene, width, height);

                        final RenderParams params = this.renderState.build();
                        final float distanceOffset = this.renderState.computeDepth(dist);
                        previewRenderer.render(scene.entityState,
                            0, 0, distanceOffset, scene.pitch, scene.yaw, 1,
                            15728880, params);

                    }
                    dispatcher.finish();
                }
            )
        );
    }

    private void drawBackground(ThumbnailInfo info, float width, float height) {
        if (info.backgroundTexture == null) return;

        BufferSource batch = BufferSource.create();

        TextureInfo tex = info.backgroundTexture;
        float ratio = (float) tex.getWidth() / tex.getHeight();

        float dim = Math.max(height, width);

        float w = (dim * info.scale);
        // Both sides start at the larger target side times the scale, then the texture's aspect
        // ratio shrinks one of them. For a 200x100 target at scale 1, a 400x200 texture draws
        // 200x100 at (0, 0), and a 100x200 texture draws 100x200 at (50, -50).
        float h = dim * info.scale;

        if (ratio > 1) {
            h /= ratio;
        } else {
            w *= ratio;
        }

        tex.draw(batch, (width - w) / 2f, (height - h) / 2f, 0, w, h, 1.0f);

        // Flushes the batched draw, so the background is on the target before the model is drawn.
        batch.endAllBatches();
    }

    /**
     * @return the inner {@link PreviewRenderer}
     */
    public PreviewRenderer getRenderer() {
        return this.previewRenderer;
    }
}
