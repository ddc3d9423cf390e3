/*
 * Renders a player preview thumbnail into an offscreen render target and reads it back as BGRA
 * bytes. renderThumbnail makes sure three equally sized targets exist, moves to the next one and
 * draws the scene: a fitted background widget, then the player model under a perspective camera,
 * then an optional effect pipeline. It then reads the pixels in behind a 122-byte header and
 * passes the buffer to a consumer. OcclusionTracker measures each entry so the model can be
 * centred and offset. close releases the targets and the pipeline and drops the target list, so
 * rendering is only possible before it.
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
import org.lwjgl.opengl.GL12;

public class ThumbnailRenderer implements AutoCloseable {
    private static final long TIMEOUT_MILLIS = 120_000L;

    private final PreviewRenderer gameRenderer;
    /**
     * Null when the constructor failed to build it or after close; rendering then skips the effect
     * pass.
     */
    private @Nullable ThumbnailEffect renderPipeline;
    /**
     * Always empty or exactly three targets, all the same size.
     */
    private List<GlRenderTarget> renderers;
    /**
     * Moves forward before each use, so the first thumbnail goes to index 1 and the targets are
     * used 1, 2, 0, 1, and so on.
     */
    private int rendererIndex = 0;

    private final OcclusionTracker itemRenderer = new OcclusionTracker();

    public ThumbnailRenderer(PreviewRenderer gameRenderer) {
        this.gameRenderer = gameRenderer;
        this.renderers = new ArrayList<>();
        // A failure here is logged and swallowed, so thumbnails still render, just without the
        // effect pass.
        try {
            this.renderPipeline = new ThumbnailEffect(EffectPipeline.ResizePolicy.REALLOCATE_ON_BIGGER_SIZE);
        } catch (Throwable e) {
            FeatherLog.FeatherLogger.errorFormatted("ThumbnailRenderer", "Unable to create the gloom pipeline: {}", FeatherLog.stackTrace(e));
        }
    }

    @Override
    public void close() {
        // Targets are closed before the list is dropped, then the pipeline is closed, all inside
        // runWithErrorCheck under the given label.
        RenderMatrices.runWithErrorCheck(() -> {
            for (GlRenderTarget renderer : this.renderers) {
                renderer.close();
            }
            this.renderers.clear();
            this.renderers = null;
            if (this.renderPipeline != null) {
                this.renderPipeline.close();
                this.renderPipeline = null;
            }

        }, "Destroying ThumbnailRenderer");
    }

    /**
     * Targets only grow, never shrink, and any growth recreates all three. For example, with 256 ×
     * 256 targets a 512 × 128 request builds new 512 × 256 targets. Every path returns true, so
     * the false branch in renderThumbnail is never taken.
     */
    public boolean ensureSize(int width, int height) {
        if (!this.renderers.isEmpty() &&
            this.renderers.get(0).getWidth() >= width &&
            this.renderers.get(0).getHeight() >= height) {
            return true;
        }
        if (!this.renderers.isEmpty()) {
            width = Math.max(this.renderers.get(0).getWidth(), width);
            height = Math.max(this.renderers.get(0).getHeight(), height);
        }
        for (GlRenderTarget renderer : this.renderers) {
            renderer.close();
        }
        this.renderers.clear();
        for (int i = 0; i < 3; i++) {
            String name = "thumbnail_renderer#" + i;
            GlRenderTarget framebuffer = new GlRenderTarget(name, width, height, true);
            this.renderers.add(framebuffer);
        }
        return true;
    }

    public boolean renderThumbnail(ThumbnailGenerator.ThumbnailRequest request, Consumer<ByteBuffer> consumer) {
        if (!ensureSize(request.width, request.height)) {
            return false;
        }
        // The modulo keeps the index inside the three targets: 0 → 1 → 2 → 0.
        this.rendererIndex = (this.rendererIndex + 1) % this.renderers.size();
        GlRenderTarget target = this.renderers.get(this.rendererIndex);
        this.renderScene(target, request.info, request.width, request.height);
        // the first 122 bytes are left free as a header before the pixel data
        ByteBuffer buffer = BufferUtil.allocateNative(request.width * request.height * FeatherTexture.bytesPerPixel(GL12.GL_BGRA, 5121) + 122);
        // Moving the position past the header makes readRegion write the pixels after it and count
        // its free room from there.
        buffer.position(122);
        // Only the request-sized area at the origin is read, even when an earlier, larger request
        // left the target bigger.
        ScreenshotCapture.readRegion(target, 0, 0, request.width, request.height, buffer, GL12.GL_BGRA);
        // readRegion leaves the position at the end of the pixels. Rewinding moves it back to 0
        // and keeps the limit, so the consumer sees the header followed by the pixels.
        buffer.rewind();
        consumer.accept(buffer);
        return true;
    }

    /**
     * The pass is cleared in finally even if drawing throws. The effect pipeline runs afterwards
     * on the finished target.
     */
    public void renderScene(GlRenderTarget framebuffer, VoiceUserSettings entry, int width, int height) {
        // The clear colour is white with zero alpha, so areas with nothing drawn stay transparent.
        RenderPassState.startPass(framebuffer, new ClearState().setColor(1.0F, 1.0F, 1.0F, 0.0F).setIntColor(0, 0, width, height));

        try {
            // The orthographic box is centred on the origin. Its bottom is +height/2 and its top
            // is -height/2, so y grows downward. It is used while the fitted background is drawn.
            MatrixUtils.ProjectionMatrixBridge.runWithOrtho(-width / 2.0F, width / 2.0F, height / 2.0F, -height / 2.0F, 1000.0F, 21000.0F, null, () -> {
                this.renderEntity(entry, width, height);
            });
        } finally {
            RenderPassState.clearPass();
        }

        if (this.renderPipeline != null) {
            this.renderPipeline.render(framebuffer);
        }

    }

    /**
     * Draws the background first. It then loads the player model lazily, sets the cloak state and
     * model visibility from the entry, and renders. Afterwards the cloak state is cleared and the
     * cloak disabled, so the shared preview player is left as it was.
     */
    public void renderEntity(VoiceUserSettings entry, int width, int height) {
        this.drawFitted(entry, width, height);
        PreviewPlayer player = entry.profile;
        if (player.model == null) {
            player.model = this.gameRenderer.getModel(player);
        }

        player.setCloakState(entry.hud);
        player.setCloakEnabled(true);
        player.setModelVisible(entry.muted);
        this.applyBoneSnapshots(entry);
        this.renderWithCamera(entry, width, height);
        player.setCloakState(null);
        player.setCloakEnabled(false);
    }

    /**
     * Only applies when the cosmetic renderer for entry.hud is a PlayerGeoRenderer with a model.
     * Each registered bone is reset to its initial rotation, position and scale before the
     * animation setup, so the pose left by an earlier frame does not carry over.
     */
    private void applyBoneSnapshots(VoiceUserSettings entry) {
        if (!(CosmeticsRenderManager.INSTANCE.getRenderer(entry.hud) instanceof PlayerGeoRenderer geoRenderer)) {
            return;
        }
        GeoModel geoModel = geoRenderer.getGeoModel();
        if (geoModel == null) {
            return;
        }
        // The raw cast turns the registered bones into CoreGeoBone instances for the loop.
        for (CoreGeoBone bone : (Collection<CoreGeoBone>) (Collection) geoModel.getAnimationProcessor().getRegisteredBones()) {
            bone.updateRotation(bone.getInitialSnapshot().getRotX(), bone.getInitialSnapshot().getRotY(), bone.getInitialSnapshot().getRotZ());
            bone.updatePosition(bone.getInitialSnapshot().getOffsetX(), bone.getInitialSnapshot().getOffsetY(), bone.getInitialSnapshot().getOffsetZ());
            bone.updateScale(bone.getInitialSnapshot().getScaleX(), bone.getInitialSnapshot().getScaleY(), bone.getInitialSnapshot().getScaleZ());
        }
        geoRenderer.setupAnimation(entry.profile, 1.0F, true, entry.distance);
    }

    /**
     * With a 30° field of view, the camera is placed where the view spans exactly `height` units
     * vertically at z = 0. For height 256: cameraZ = 128 / tan 15° ≈ 477.7 and clip = max(200,
     * 256) = 256. That gives near ≈ 221.7 and far ≈ 733.7. Near is kept at 0.1 or more.
     */
    private void renderWithCamera(VoiceUserSettings entry, int width, int height) {
        float fov = (float) Math.toRadians(30.0);
        float cameraZ = (float) (height / 2.0F / Math.tan(fov / 2.0F));
        float clip = Math.max(200.0F, height);
        Matrix4f projection = MatrixUtils.MatrixTransforms
            .perspective(fov, (float) width / height, Math.max(0.1F, cameraZ - clip), cameraZ + clip);
        // The same translate, y-flip and 180° rotation are built into modelView for PhaseInfo and
        // applied again to the RenderMatrices stack below, so the custom phase and the direct
        // drawing use one camera.
        MatrixUtils.MatrixTransforms.rotate(projection, RotationAxis.CAMERA_AXIS.rotationDegrees(180.0F));
        Matrix4f modelView = new Matrix4f();
        modelView.translate(0.0F, 0.0F, cameraZ);
        modelView.scale(1.0F, -1.0F, 1.0F);
        modelView.rotate(RotationAxis.CAMERA_AXIS.rotationDegrees(180.0F));
        PhaseInfo phaseInfo = new PhaseInfo(
            RenderPhase.CUSTOM_PASS,
            projection,
            modelView,
            new Vector3fc[]{new Vector3f(0.0F, 0.0F, 1.0F), new Vector3f(0.0F, 1.0F, 0.0F)}
        );
        MatrixUtils.ProjectionMatrixBridge.runWithProjection(() -> {
            return projection;
        }, () -> {
            MatrixUtils.ProjectionMatrixBridge.runWithModelViewStack(() -> {
                RenderMatrices.setIdentity();
                RenderMatrices.translate(0.0F, 0.0F, cameraZ);
                RenderMatrices.scale(1.0F, -1.0F, 1.0F);
                RenderMatrices.rotate(RotationAxis.CAMERA_AXIS.rotationDegrees(180.0F));
            }, () -> {
                RenderGraphExecutor executor =
                    GuiceServices.getInstance(RenderGraphExecutor.class);
                // beginCustomPhase and endCustomPhase bracket the model render and must stay
                // paired.
                executor.beginCustomPhase(phaseInfo);
                // The tracker is reset before measuring so the last entry's bounds do not affect
                // this entry's centre and offset.
                this.itemRenderer.reset();
                this.itemRenderer.measure(entry, width, height);
                Vector3f2 center = this.itemRenderer.getCenter();
                // The depth offset comes from the measured bounds at the current camera distance.
                float offset = this.itemRenderer.computeOffset(cameraZ);
                this.gameRenderer.render2(
                    entry.profile,
                    0,
                    0,
                    offset,
                    entry.offsetX,
                    entry.offsetY,
                    1.0F,
                    15728880,
                    center
                );
                executor.endCustomPhase();
            });
        });
    }

    /**
     * Fits the widget inside a square of side max(width, height) × zoom, shrinking one side by the
     * widget's offsetX/offsetY ratio, and centres it. For a 300 × 200 thumbnail with zoom 1 and
     * aspect 2, it draws 300 × 150 at (0, 25). With aspect 0.5 it draws 150 × 300 at (75, -50).
     */
    private void drawFitted(VoiceUserSettings entry, float width, float height) {
        if (entry.renderer == null) {
            return;
        }
        CubeRenderer cube = CubeRenderer.getInstance();
        ParentWidget widget = entry.renderer;
        float aspect = (float) widget.getOffsetX() / (float) widget.getOffsetY();
        float maxSize = Math.max(height, width);
        float scaledWidth = maxSize * entry.zoom;
        float scaledHeight = maxSize * entry.zoom;
        if (aspect > 1.0F) {
            scaledHeight /= aspect;
        } else {
            scaledWidth *= aspect;
        }
        widget.draw(cube, (width - scaledWidth) / 2.0F, (height - scaledHeight) / 2.0F, 0.0F, scaledWidth, scaledHeight, 1.0F);
        // Flushes the batched cube drawing so the background is in the target before the model is
        // drawn over it.
        cube.flush();
    }

    public PreviewRenderer getGameRenderer() {
        return this.gameRenderer;
    }
}
