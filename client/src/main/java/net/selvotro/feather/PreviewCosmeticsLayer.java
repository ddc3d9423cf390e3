package net.selvotro.feather;

import net.minecraft.class_4587;
import net.minecraft.class_4597;

import org.jetbrains.annotations.NotNull;

public class PreviewCosmeticsLayer extends AnimatableLayer {
    public PreviewCosmeticsLayer() {
    }

    @Override
    public void render(PlayerExtension player, @NotNull class_4587 poseStack, @NotNull class_4597 bufferSource, int packedLight, float partialTick) {
        // Only PreviewPlayer is accepted, and any other PlayerExtension fails this cast. The model
        // read here is assigned by PreviewPlayerRenderer before any layer runs.
        PreviewPlayer previewPlayer = (PreviewPlayer) player;
        CosmeticsRenderManager.INSTANCE.renderLayer(previewPlayer, renderer -> renderer.renderPlayer(
            previewPlayer.model,
            player,
            null,
            poseStack,
            bufferSource,
            packedLight,
            partialTick
        ));
    }
}
