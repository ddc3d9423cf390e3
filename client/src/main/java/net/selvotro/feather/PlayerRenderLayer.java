/*
 * Render layer that hands the pose stack and node collector to the cosmetic renderer fetched
 * through Guice, once for each player render state. It returns early during the Iris shadow pass
 * and for non-preview players without cosmetics. It also returns early when the render state
 * cannot be converted into animatable player data.
 */
package net.selvotro.feather;

import gg.telvavio.renderer.matrix.IWorldMatrixStack;

import net.selvotro.vendor.javax.inject.Provider;
import net.minecraft.class_10055;
import net.minecraft.class_11659;
import net.minecraft.class_1297;
import net.minecraft.class_3883;
import net.minecraft.class_3887;
import net.minecraft.class_4587;
import net.minecraft.class_591;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PlayerRenderLayer extends class_3887<class_10055, class_591> {
    private final Provider<CosmeticLayerRenderer2> managerProvider;

    public PlayerRenderLayer(class_3883<class_10055, class_591> renderLayerParent) {
        super(renderLayerParent);
        // A provider is stored rather than an instance, so the renderer is fetched through it on
        // each render call.
        this.managerProvider = GuiceServices.getProvider(CosmeticLayerRenderer2.class);
    }

    @Override
    public void method_4199(@NotNull class_4587 poseStack, @NotNull class_11659 nodeCollector, int lightCoords, @NotNull class_10055 renderState, float yRot, float xRot) {
        if (IrisCompat.IrisApiBridge.isRenderingShadowPass()) {
            return;
        }

        class_1297 entity = ((EntityAccess) renderState).feather$getEntity();

        // Preview players pass this check regardless; other players are skipped unless the
        // renderer reports cosmetics for the id from method_5667.
        if (entity instanceof PlayerAccessor animatablePlayer
                && !animatablePlayer.feather$isPreview() && !managerProvider.get().hasCosmetics(entity.method_5667())) {
            return;
        }

        IWorldMatrixStack stack = WorldMatrixStack.of(poseStack);

        @Nullable AnimatablePlayerState animatableRenderState = RenderStateConverter.toRenderData(renderState, lightCoords, new PlayerModelHolder(method_17165()));

        if (animatableRenderState == null) return;

        managerProvider.get().renderCosmetics(new GeoCubeRenderer(nodeCollector), stack, animatableRenderState);
    }
}
