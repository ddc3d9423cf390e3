/*
 * Abstract preview renderer; Guice picks PreviewPlayerRenderer when no other binding is given. The
 * sink overload first computes the matrix, then creates and prepares the model. It then builds a
 * player state carrying the model view and body parts. If shouldRender allows, it submits player
 * geometry and cosmetics. The encoder overload instead lets the subclass draw through a buffer
 * source inside the encoder.
 */
package net.selvotro.feather;

import net.selvotro.vendor.com.google.inject.ImplementedBy;
import net.selvotro.vendor.javax.inject.Inject;
import net.minecraft.class_4587;
import net.minecraft.class_4597;

import org.joml.Matrix4f;

@ImplementedBy(PreviewPlayerRenderer.class)
public abstract class PreviewRenderer {
    protected final class_4587 poseStack = new class_4587();
    private final CosmeticRenderLayer renderer;

    /**
     * This buffer source is passed to the encoder on every encoder-based render.
     */
    private final class_4597 bufferSource = new EmptyListener();

    @Inject
    public PreviewRenderer(final CosmeticRenderLayer renderer) {
        this.renderer = renderer;
    }

    public void render(final PreviewPlayerData data, SceneSink sink) {
        Matrix4f modelView = this.computeMatrix(data);
        var model = this.createModel(data.getProfile());
        this.prepareModel(model);

        var bodyParts = BodyPartSet.fromModel(model);

        var state = data.playerState
                .withModelView(modelView)
                .withAnimationHandler(bodyParts);

        // The check runs after the model is built and prepared, so that work happens even when
        // nothing is drawn.
        if (!this.shouldRender(data.getProfile())) {
            return;
        }

        // The player geometry is submitted only while playerState is visible.
        if (data.playerState.isVisible()) {
            sink.submitGeometry(data.withPlayerState(state));
        }

        if (data.fromFactory) {
            // With no selected cosmetic, null is passed as the type. When one is selected, its
            // type is excluded here and drawn by the next step instead.
            CosmeticInfo.CosmeticType cosmeticType = data.cosmetics != null ? data.cosmetics.info.getType() : null;
            this.renderer.renderAllExcept(sink, state, cosmeticType);
        }

        // The selected cosmetic is drawn even when fromFactory is false.
        if (data.cosmetics != null) {
            this.renderer.renderCosmetic(sink, state, data.cosmetics);
        }
    }

    protected abstract void prepareModel(ModelHolder model);

    public void render(final PreviewPlayerData data, DrawCommandEncoder encoder) {
        encoder.submitBufferSource(this.bufferSource, (bufferSource) -> {
            this.renderContent(bufferSource, data);
        });
    }

    public abstract boolean shouldRender(PreviewPlayer player);

    protected abstract ModelHolder createModel(PreviewPlayer player);

    protected abstract Matrix4f computeMatrix(PreviewPlayerData data);

    protected abstract void renderContent(class_4597 bufferSource, PreviewPlayerData data);
}
