/*
 * Fits a cosmetic into the EmoteRenderer interface by wrapping it in a MeshCosmeticsModel, which
 * supplies the load state, render metadata and model asset; the per-player render call is not
 * supported.
 */
package net.selvotro.feather;

import gg.telvavio.renderer.matrix.IWorldMatrixStack;
import gg.telvavio.renderer.rendergraph.scene.ISceneCollector;

import net.selvotro.geckolib.geckolib.renderer.IGeoRenderState;
import net.minecraft.class_742;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class MeshCosmetic implements EmoteRenderer {

    private final MeshCosmeticsModel batcher;

    public MeshCosmetic(Cosmetic cosmetic) {
        this.batcher = new MeshCosmeticsModel(cosmetic);
    }

    public MeshCosmeticsModel getBatcher() {
        return this.batcher;
    }

    @Override
    public void renderPlayerCosmetic(IWorldMatrixStack stack, AnimatablePlayerState playerState, FrameSelection animationAtlasSettings, @NotNull ScenePreviewAnimatable animatableCosmetic, @Nullable class_742 player, ISceneCollector collector, IGeoRenderState renderState, int packedLight, float partialTicks) {
        // Always throws, so callers must not send mesh cosmetics down this per-player path.
        throw new UnsupportedOperationException("Mesh cosmetics render via MeshCosmeticBatcher.");
    }

    @Override
    public boolean isGeoLoaded() {
        return this.batcher.isLoaded();
    }

    @Override
    public @Nullable CosmeticRenderMetadata getRenderConfig() {
        return this.batcher.metadata;
    }

    @Override
    public ModelAsset getModel() {
        // Returns the same object as getBatcher, so the model asset and the batcher are one
        // instance.
        return getBatcher();
    }
}
