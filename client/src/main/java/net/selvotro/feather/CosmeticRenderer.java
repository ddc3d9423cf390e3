/*
 * Renders mesh-based cosmetics attached to a player, both on the first-person hand and on a model
 * part. shouldRender decides once per slug whether a mesh file exists on disk, and getRenderer
 * hands out one cached CosmeticRenderLayer per slug. Each render method takes that layer's
 * settings, returns false when no atlas is cached, builds a transform on the RenderMatrices stacks
 * and draws the bound meshes. Cloaks are never rendered here.
 */
package net.selvotro.feather;

import java.util.Objects;

import net.minecraft.class_1268;
import net.minecraft.class_3532;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_742;
import net.minecraft.class_804;
import net.minecraft.class_811;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CosmeticRenderer extends AbstractPlayerOverlay<CosmeticRenderLayer, ItemMeshCosmeticsModel> {

    private final LazyInstance<PlayerCosmeticsStore> modelCache = LazyInstance.of(PlayerCosmeticsStore.class);

    @Override
    public boolean shouldRender(CosmeticItem item) {
        if (item == null)
            return false;

        // Answers are cached per slug, so the file check runs once per slug and a mesh file added
        // later is not noticed for a slug already cached.
        if (visibilityFlags.containsKey(item.getSlug())) {
            return visibilityFlags.get(item.getSlug());
        }
        if (item.getType() == CosmeticItem.CosmeticType.CLOAKS) {
            visibilityFlags.put(item.getSlug(), false);
            return false;
        } else {
            // Looks for "<model>.obj" in the category directory, falling back to the slug when the
            // item has no model name; an item with slug "cap" and no model checks "cap.obj".
            boolean visible = GeckoLibCosmetics.getCategoryDirectory(item.getType()).resolve((item.getModel() != null ? item.getModel() : item.getSlug()) + ".obj").toFile().exists();
            visibilityFlags.put(item.getSlug(), visible);
            return visible;
        }
    }

    @Override
    @Nullable
    public CosmeticRenderLayer getRenderer(CosmeticItem item) {
        if (item.getType() == CosmeticItem.CosmeticType.CLOAKS) {
            return null;
        }
        // Keyed by slug, so items sharing a slug share one layer, created on the first request.
        return renderers.computeIfAbsent(item.getSlug(), it -> new CosmeticRenderLayer(item));
    }

    @Override
    public boolean renderPlayerHand(class_742 player, PlayerRenderCallback renderCallback, float tickDelta, int light, class_4587 matrices, class_4597 vertexConsumers, class_1268 hand, float prevSwing, float swing, boolean mainHand) {
        // Only enabled CosmeticRenderLayer callbacks are drawn; anything else, or settings without
        // cached atlas data, returns false so the caller knows nothing was rendered.
        if (renderCallback instanceof CosmeticRenderLayer && renderCallback.isEnabled()) {
            CosmeticRenderLayer renderer = (CosmeticRenderLayer) renderCallback;
            ItemMeshCosmeticsModel settings = renderer.getSettings();
            Atlas data = settings.getCachedData();
            if (data == null) return false;
            float g = 3.1415927F;
            // h comes from method_6055 only when hand is class_1268.field_5808 and is 0 for any
            // other hand; side mirrors the x offsets and the y and z rotations, -1 for the main
            // hand and 1 otherwise.
            float h = hand == class_1268.field_5808 ? player.method_6055(tickDelta) : 0;
            float side = mainHand ? -1.0F : 1.0F;
            float p = 1.0F - class_3532.method_16439(tickDelta, prevSwing, swing);
            float r = class_3532.method_15355(h);
            float s2 = -0.3F * class_3532.method_15374(r * 3.1415927F);
            float s3 = 0.4F * class_3532.method_15374(r * 2.0F * 3.1415927F);
            float s4 = -0.4F * class_3532.method_15374(h * 3.1415927F);

            float s5 = class_3532.method_15374(r * 3.1415927F);
            float s6 = class_3532.method_15374(h * h * 3.1415927F);
            // The "slim" check changes the hand offset below (0.5 instead of 0.475) and adds a
            // horizontal squeeze.
            boolean smallArms = player.method_52814().comp_1629().method_15434().equals("slim");

            // Both stacks are pushed here and popped in reverse order at the end; each pop must
            // stay paired with its push.
            RenderMatrices.pushPose(matrices);
            RenderMatrices.pushStack();
            RenderMatrices.translateDouble(side * (s2 + 0.64000005F) - 0.025, s3 + -0.6F + p * -0.6F + 0.91, s4 + -0.71999997F);
            RenderMatrices.rotateAxis(this.passthrough(side * 45.0F), 0.0F, 1.0F, 0.0F);
            RenderMatrices.rotateAxis(this.passthrough(side * s5 * 70.0F), 0.0F, 1.0F, 0.0F);
            RenderMatrices.rotateAxis(this.passthrough(side * s6 * -20.0F), 0.0F, 0.0F, 1.0F);

            RenderMatrices.translate(side * -1f, 3.6F, 3.5F);
            RenderMatrices.rotateAxis(this.passthrough(side * 120.0F), 0.0F, 0.0F, 1.0F);
            RenderMatrices.rotateAxis(this.passthrough(200.0F), 1.0F, 0.0F, 0.0F);
            RenderMatrices.rotateAxis(this.passthrough(side * -135.0F), 0.0F, 1.0F, 0.0F);
            RenderMatrices.translate(side * 5.6F, 0.0F, 0.0F);
            RenderMatrices.rotateAxis(this.passthrough(side * 185.0F), 0.0F, 0.0F, 1.0F);
            float handOffset = smallArms ? 0.5f : 0.475f;
            RenderMatrices.translateDouble(side * (-handOffset - 0.15f - (mainHand ? 0.015f : 0.0f)), -handOffset - 0.6 + 0.05F, handOffset - (smallArms ? 0.01f : 0) - (mainHand ? 0.05 : 0.005));
            RenderMatrices.scale(1F / 16F, 1F / 16F, 1F / 16F);
            if (smallArms) {
                // Everything after the 1/16 scale is in sixteenths, so this moves the pivot to x =
                // ±5 (-5 for the main hand), squeezes x to 0.8 and moves back.
                RenderMatrices.translate(5f * (mainHand ? -1F : 1F), 0.0F, 0.0F);
                RenderMatrices.scale(0.8f, 1f, 1f);
                RenderMatrices.translate(-5f * (mainHand ? -1F : 1F), 0.0F, 0.0F);
            }

            for (Pair2 pair : settings.getAnchorBindings()) {
                // Only meshes bound to the arm anchor are drawn: "anchor_leftarm" for the main
                // hand, "anchor_rightarm" otherwise, lit with the fixed value 15728880 instead of
                // the light argument.
                if (Objects.equals(((ModelAnchor) pair.getSecond()).getBoneIdentifier(), mainHand ? "anchor_leftarm" : "anchor_rightarm")) {
                    renderer.renderModel(((TerrainMesh) pair.getFirst()), data, 15728880);
                }
            }

            RenderMatrices.popStack();
            RenderMatrices.popPose();
            return true;
        }
        return false;
    }

    /**
     * Returns its argument unchanged, so each rotation gets the literal degree value written at
     * the call.
     */
    private float passthrough(float a) {
        return a;
    }

    @Override
    public boolean renderModelPart(PlayerRenderCallback renderer1, PlayerExtension provider, class_4587 matrices, class_804 itemRenderer, @NotNull class_4597 vertexConsumers, class_811 renderMode, boolean leftHanded, int light) {
        // The cast is unchecked, so callers must pass a CosmeticRenderLayer; any other type throws
        // ClassCastException here.
        CosmeticRenderLayer renderer = (CosmeticRenderLayer) renderer1;
        ItemMeshCosmeticsModel settings = renderer.getSettings();

        Atlas data = settings.getCachedData();
        if (data == null) return false;
        RenderMatrices.pushPose(matrices);
        boolean firstPerson = isFirstPersonMode(renderMode);
        // Matched by method_22909 near the end; in between, matrices gets method_23075, an x and z
        // flip by -1 and a y shift of -0.635 before the RenderMatrices transforms.
        matrices.method_22903();
        itemRenderer.method_23075(leftHanded, matrices.method_23760());
        matrices.method_22905(-1.0F, 1.0F, -1.0F);
        matrices.method_22904(0.0D, -0.635, 0.0D);
        RenderMatrices.pushStack();
        RenderMatrices.translate(0, pixelsToUnits(10F), pixelsToUnits(-1f));
        // Metadata transforms apply in list order, only when the provider is a class_742 that the
        // transform accepts; null entries, translations and rotations are skipped, and rotations
        // go x, then y, then z.
        if (settings.metadata != null && settings.metadata.transforms != null && provider instanceof class_742) {
            for (ItemTransform transform : settings.metadata.transforms) {
                if (transform != null && transform.isApplicable(((class_742) provider))) {
                    if (transform.translate != null) {
                        RenderMatrices.translate(transform.translate.x, transform.translate.y, transform.translate.z);
                    }
                    if (transform.rotate != null) {
                        RenderMatrices.rotateAxis(this.passthrough(transform.rotate.x), 1.0F, 0.0F, 0.0F);
                        RenderMatrices.rotateAxis(this.passthrough(transform.rotate.y), 0.0F, 1.0F, 0.0F);
                        RenderMatrices.rotateAxis(this.passthrough(transform.rotate.z), 0.0F, 0.0F, 1.0F);
                    }
                }
            }
        }
        // The x rotation is -90 degrees in first-person modes and +90 otherwise.
        RenderMatrices.rotateAxis(this.passthrough(90f * (firstPerson ? -1.0F : 1.0F)), 1.0F, 0.0F, 0.0F);
        RenderMatrices.rotateAxis(this.passthrough(0.0F), 0.0F, 1.0F, 0.0F);
        RenderMatrices.rotateAxis(this.passthrough(-90.0F), 0.0F, 0.0F, 1.0F);
        RenderMatrices.translate(-pixelsToUnits(10F), -pixelsToUnits(16F), 0F);
        RenderMatrices.scale(1F / 16F, 1F / 16F, 1F / 16F);
        // Unlike the hand path, every anchor binding is drawn here, with the caller's light value.
        for (Pair2 pair : settings.getAnchorBindings()) {
            renderer.renderModel(((TerrainMesh) pair.getFirst()), data, light);
        }
        RenderMatrices.popStack();
        matrices.method_22909();
        RenderMatrices.popPose();
        return true;
    }

    /**
     * Divides by 16: 10 pixels become 0.625 units and 16 pixels become 1.0.
     */
    private static float pixelsToUnits(float pixels) {
        return (pixels / 32F) * 2;
    }

    private boolean isFirstPersonMode(class_811 renderMode) {
        return renderMode == class_811.field_4321 || renderMode == class_811.field_4322;
    }

}
