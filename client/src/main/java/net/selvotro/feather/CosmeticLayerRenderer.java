/*
 * Renders a previewed player and its cosmetics into a scene collector. The render method takes the
 * model matrix and model from subclass hooks, poses the model at the current partial ticks, then
 * captures the posed parts into an updated player state. When the preview has a fit radius, the
 * cape may adjust the matrix. The final pose is loaded into one world matrix stack, which the body
 * geometry, emote and cosmetic calls all use. Subclasses decide whether anything renders and how
 * buffers are drawn. renderTo draws through one buffer source that is created lazily and reused.
 */
package net.selvotro.feather;

import gg.telvavio.renderer.matrix.FWorldMatrixStack;
import gg.telvavio.renderer.matrix.FWorldPose;
import gg.telvavio.renderer.matrix.IWorldMatrixStack;
import gg.telvavio.renderer.rendergraph.scene.ISceneCollector;

import net.selvotro.vendor.com.google.inject.ImplementedBy;
import net.selvotro.vendor.javax.inject.Inject;
import net.minecraft.class_4587;
import net.selvotro.feather.Cosmetic.CosmeticType;

import org.joml.Matrix4f;

/**
 * Guice uses PreviewPlayerBatcher for this type unless a binding says otherwise.
 */
@ImplementedBy(PreviewPlayerBatcher.class)
public abstract class CosmeticLayerRenderer {

    protected final class_4587 poseStack = new class_4587();
    /**
     * One stack per renderer; each render call overwrites it with that call's pose, so it only
     * holds valid state for the current call.
     */
    private final IWorldMatrixStack worldMatrixStack = new FWorldMatrixStack();
    private final CosmeticLayerRenderer2 cosmeticLayer;
    /**
     * The buffer source is created on the first renderTo and reused by every later call.
     */
    private final Lazy<BufferSource> lazyBufferSource = Lazy.of(PriorityBufferSource::new);

    @Inject
    public CosmeticLayerRenderer(CosmeticLayerRenderer2 cosmeticLayerImpl) {
        this.cosmeticLayer = cosmeticLayerImpl;
    }

    public void render(PlayerPreview data, ISceneCollector sceneCollector) {
        Matrix4f modelMatrix = this.computeMatrix(data);

        PlayerModelHolder playerModel = this.createModel(data.getModel());
        this.setupModel(playerModel);

        // The model has to be posed before its part states are read below, or the captured states
        // would not match this frame.
        data.getModel().renderModel(playerModel, data.playerState.getPartialTicks());

        ModelPartStates modelPartStates = ModelPartStates.fromPlayerModel(playerModel);
        AnimatablePlayerState updatedPlayerState = data.playerState.withModelPartStates(modelPartStates);

        // The cape can only replace the matrix when fitRadius is positive and a cape exists; it
        // receives the state with the fresh part states.
        if (data.fitRadius > 0.0F && data.getModel().getCape() != null) {
            modelMatrix = data.getModel().getCape().transform(
                    data.withPlayerState(updatedPlayerState), playerModel, modelMatrix
            );
        }

        FWorldPose pose = new FWorldPose();
        pose.mulPose(modelMatrix);
        // The stack is set before the shouldRender check, so it holds this pose even when nothing
        // is drawn.
        this.worldMatrixStack.set(pose);

        // Returning here skips the body, the emote and all cosmetics.
        if (!this.shouldRender(data.getModel())) return;

        // An invisible player still gets its emote and cosmetics drawn.
        if (data.playerState.isVisible()) {
            sceneCollector.submitGeometry(
                    data.withPlayerState(updatedPlayerState).withPose(pose)
            );
        }

        this.cosmeticLayer.renderEmote(
                sceneCollector, this.worldMatrixStack, updatedPlayerState, data.getModel().getCape()
        );

        // Equipped cosmetics, minus the category of the previewed one if there is one.
        if (data.showEquippedCosmetics) {
            CosmeticType excludeType = data.previewCosmetic != null
                    ? data.previewCosmetic.cosmetic.getIcon()
                    : null;
            this.cosmeticLayer.renderAllExcluding(
                    sceneCollector, this.worldMatrixStack, updatedPlayerState, excludeType
            );
        }
        // The preview is drawn whether or not equipped cosmetics are shown.
        if (data.previewCosmetic != null) {
            this.cosmeticLayer.renderDescriptor(
                    sceneCollector, this.worldMatrixStack, updatedPlayerState, data.previewCosmetic
            );
        }
    }

    protected abstract void setupModel(PlayerModelHolder playerModel);

    public void renderTo(PlayerPreview data, RenderBackend cmdList) {
        // The backend decides when the callback runs; the callback forwards the shared buffer
        // source to the subclass's renderBuffer.
        cmdList.drawWithCallback(this.lazyBufferSource.get(), (bufferSource) -> this.renderBuffer(bufferSource, data));
    }

    public abstract boolean shouldRender(PreviewPlayerModel playerModel);

    protected abstract PlayerModelHolder createModel(PreviewPlayerModel model);

    protected abstract Matrix4f computeMatrix(PlayerPreview data);

    protected abstract void renderBuffer(BufferSource bufferSource, PlayerPreview data);
}
