/*
 * Supplies model renderers for player cosmetics other than cloaks, and draws them on the
 * first-person arm or on the held-item model part. shouldRender decides once per slug whether a
 * .geo.json model file exists and caches that answer in the inherited visibilityFlags map.
 * getRenderer lazily creates one PlayerGeoRenderer per slug in the inherited renderers map. The
 * render methods then cast the callback they receive back to that renderer type.
 */
package net.selvotro.feather;

import net.minecraft.class_1268;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_742;
import net.minecraft.class_804;
import net.minecraft.class_811;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CapeModelProvider extends AbstractPlayerOverlay<PlayerGeoRenderer, CosmeticsModel> {
    private final LazyInstance<PlayerCosmeticsStore> models = LazyInstance.of(PlayerCosmeticsStore.class);


    @Override
    public boolean shouldRender(CosmeticItem cosmeticData) {
        if(cosmeticData == null)
            return false;
        // A cached answer wins, so a model file added after the first check is not noticed for
        // that slug.
        if(visibilityFlags.containsKey(cosmeticData.getSlug())) {
            return visibilityFlags.get(cosmeticData.getSlug());
        }
        // cloaks are never rendered through this provider
        if(cosmeticData.getType() == CosmeticItem.CosmeticType.CLOAKS){
            visibilityFlags.put(cosmeticData.getSlug(), false);
            return false;
        }
        // Checks <category dir>/<model or slug>.geo.json with the model name preferred, e.g. slug
        // "halo" with model "ring" checks ring.geo.json; the result is still cached under the
        // slug.
        boolean exists = GeckoLibCosmetics.getCategoryDirectory(cosmeticData.getType()).resolve((cosmeticData.getModel() != null ? cosmeticData.getModel() : cosmeticData.getSlug()) + ".geo.json").toFile().exists();
        visibilityFlags.put(cosmeticData.getSlug(), exists);
        return exists;
    }

    @Nullable
    @Override
    public PlayerGeoRenderer getRenderer(CosmeticItem cosmeticData) {
        // Cloaks get no renderer, in line with shouldRender refusing them.
        if(cosmeticData.getType() == CosmeticItem.CosmeticType.CLOAKS)
            return null;
        // Only the first CosmeticItem seen for a slug builds the renderer; later items with the
        // same slug reuse it.
        return renderers.computeIfAbsent(cosmeticData.getSlug(), slug-> new PlayerGeoRenderer(cosmeticData));
    }

    @Override
    public boolean renderPlayerHand(class_742 player, PlayerRenderCallback playerRenderer, float partialTicks, int combinedLight, class_4587 poseStack, class_4597 buffer, class_1268 hand, float swingProgress, float equipProgress, boolean isLeft) {
        // Both casts assume the callback came from getRenderer and the buffer is a class_4598;
        // anything else throws ClassCastException.
        return ArmPoseRenderer.renderArm((PlayerGeoRenderer) playerRenderer, player, partialTicks, combinedLight, poseStack, (class_4597.class_4598)buffer, hand, swingProgress, equipProgress, isLeft);
    }


    private boolean isFirstPersonMode(class_811 mode) {
        return mode == class_811.field_4321 || mode == class_811.field_4322;
    }

    @Override
    public boolean renderModelPart(PlayerRenderCallback playerRenderer, PlayerExtension entity, class_4587 poseStack, class_804 itemStackRenderState, @NotNull class_4597 buffer, class_811 transformStyle, boolean leftHanded, int packedLight) {
        PlayerGeoRenderer renderer = ((PlayerGeoRenderer) playerRenderer);
        Atlas atlas = renderer.modelInfo.getAtlas();
        // Without an atlas nothing is drawn and false is returned, before the pose stack is
        // pushed, so the push and pop stay balanced.
        if(atlas == null)
            return false;

        // Push and pop bracket the transforms below so they do not leak into later rendering.
        poseStack.method_22903();

        itemStackRenderState.method_23075(leftHanded, poseStack.method_23760());
        // Applied after the item-state transform: mirrors X and Z, then moves the origin down
        // 0.635 before the tile is drawn at 0, 0.
        poseStack.method_22905(-1, 1, -1);
        poseStack.method_22904(0.0, -0.635, 0.0);

        renderer.renderTile(entity, atlas, poseStack, buffer, 0, 0, packedLight);

        poseStack.method_22909();
        
        return true;
    }
}
