/*
 * Contract for drawing a player's animated cosmetic into a scene collector, given the world
 * matrices, the player and frame selection, the packed light and the partial tick. It also reports
 * whether the geo model is loaded.
 */
package net.selvotro.feather;

import gg.telvavio.renderer.matrix.IWorldMatrixStack;
import gg.telvavio.renderer.rendergraph.scene.ISceneCollector;

import net.selvotro.geckolib.geckolib.renderer.IGeoRenderState;
import net.minecraft.class_742;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Renders a player's cosmetic into a scene.
 */
public interface EmoteRenderer {

    void renderPlayerCosmetic(IWorldMatrixStack matrices, AnimatablePlayerState playerState, FrameSelection frameSelection, @NotNull ScenePreviewAnimatable renderer, @Nullable class_742 renderAttachmentData, ISceneCollector submitNodeCollector, IGeoRenderState animatableRenderState, int packedLight, float partialTick);

    boolean isGeoLoaded();

    /**
     * May be null when the cosmetic has no render metadata.
     */
    @Nullable CosmeticRenderMetadata getRenderConfig();
    ModelAsset getModel();
}
