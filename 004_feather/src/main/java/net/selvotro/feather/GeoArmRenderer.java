/*
 * Draws a player's arm-anchored cosmetic in first person. renderArm builds the arm transform on
 * the matrix stack, then looks up the model's atlas and the anchor bone for the chosen side. It
 * hands the bone to renderBoneTexture, which picks the texture and tile for the current frame and
 * renders with them. If the atlas or the bone is missing, renderArm returns false without drawing.
 * The bone is shared model state, so slim-arm changes are made just before the draw and undone
 * right after it.
 */
package net.selvotro.feather;

import java.util.Optional;

import net.selvotro.geckolib.geckolib.cache.object.GeoBone;
import net.selvotro.geckolib.geckolib.model.GeoModel;
import net.minecraft.class_1268;
import net.minecraft.class_3532;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_742;
import net.minecraft.class_7833;

public class GeoArmRenderer {
    public static boolean renderArm(CosmeticRenderer renderer, class_742 player, float tickDelta, int light, class_4587 matrixStack, class_4597.class_4598 vertexConsumers, class_1268 activeHand, float handSwingProgress, float equipProgress, boolean leftArm) {
        float f = 3.1415927f;
        // The swing value is read from player.method_6055 only when activeHand is
        // class_1268.field_5808; for any other hand g is 0, so every swing-driven term below
        // starts from 0.
        float g = activeHand == class_1268.field_5808 ? player.method_6055(tickDelta) : 0.0f;
        
        float h = 1.0f - class_3532.method_16439(tickDelta, handSwingProgress, equipProgress);
        // Opens a matrix stack entry; each of the three return paths below calls method_22909
        // first, so the caller's stack comes back as it was.
        matrixStack.method_22903();
        
        // Apply first-person arm transformations
        float m = leftArm ? -1.0f : 1.0f;
        // m flips the sign of every sideways offset and of every rotation except the fixed
        // 200-degree one, making the left arm the mirror of the right.
        float n = class_3532.method_15355(g);
        float o = -0.3f * class_3532.method_15374(n * f);
        float p = 0.4f * class_3532.method_15374(n * 2.0f * f);
        float q = -0.4f * class_3532.method_15374(g * f);
        float r = class_3532.method_15374(n * f);
        float s = class_3532.method_15374(g * g * f);
        matrixStack.method_22904(m * (o + 0.64000005f) - 0.025, p + -0.6f + h * -0.6f + 0.91, q + -0.71999997f);
        matrixStack.method_22907(class_7833.field_40716.rotationDegrees(m * 45.0f));
        matrixStack.method_22907(class_7833.field_40716.rotationDegrees(m * r * 70.0f));
        matrixStack.method_22907(class_7833.field_40718.rotationDegrees(m * s * -20.0f));
        matrixStack.method_46416(m * -1.0f, 3.6f, 3.5f);
        matrixStack.method_22907(class_7833.field_40718.rotationDegrees(m * 120.0f));
        matrixStack.method_22907(class_7833.field_40714.rotationDegrees(200.0f));
        matrixStack.method_22907(class_7833.field_40716.rotationDegrees(m * -135.0f));
        matrixStack.method_46416(m * 5.6f, 0.0f, 0.0f);
        matrixStack.method_22907(class_7833.field_40718.rotationDegrees(m * 185.0f));
        
        // Offset for the slim or wide arm model
        boolean isSlim = player.method_52814().comp_1629().method_15434().equals("slim");
        float ap = isSlim ? 0.5f : 0.475f;
        // Example: a slim right arm gets (-0.65, -1.1, 0.49) and a wide right arm (-0.625, -1.075,
        // 0.475); the left arm negates x and takes another 0.05 off z.
        matrixStack.method_22904(m * (-ap - 0.15f), -ap - 0.6, ap - (isSlim ? 0.01f : 0.0f) - (leftArm ? 0.05 : 0.0));
        
        // Validate atlas before rendering
        GeoModel model = renderer.getGeoModel();
        // The renderer's model must be a CosmeticGeoModel and the player a CosmeticAnimatable, or
        // these casts throw ClassCastException; only the atlas stored for FrameIndices.EMPTY is
        // used here.
        AnimationAtlas atlas = ((CosmeticGeoModel)model).getAtlas(FrameIndices.EMPTY);
        if (atlas == null) {
            matrixStack.method_22909();
            return false;
        }
        
        CosmeticAnimatable animatable = (CosmeticAnimatable)player;
        String boneName = leftArm ? "anchor_leftarm" : "anchor_rightarm";
        Optional<GeoBone> boneOpt = model.getBone(boneName);
        if (boneOpt.isEmpty()) {
            matrixStack.method_22909();
            return false;
        }
        
        GeoBone originalBone = boneOpt.get();
        
        // Reset bone position and rotation
        originalBone.setPosY(0.0f);
        final float slimOffset = 0.4f; // Vertical shift for slim arms
        originalBone.updateRotation(0.0f, 0.0f, 0.0f);
        
        // Slim arm adjustments
        if (isSlim) {
            originalBone.setScaleX(originalBone.getScaleX() - 0.2f);
            originalBone.setPosY(originalBone.getPosY() - slimOffset);
        }
        
        renderBoneTexture(renderer, originalBone, atlas, animatable, vertexConsumers, matrixStack, tickDelta, light);
        
        // Undo slim arm adjustments
        if (isSlim) {
            // Reverses the slim change: the scale gets its 0.2 back and posY returns to the 0 set
            // above.
            originalBone.setScaleX(originalBone.getScaleX() + 0.2f);
            originalBone.setPosY(originalBone.getPosY() + slimOffset);
        }
        
        matrixStack.method_22909();
        vertexConsumers.method_22993();
        return true;
    }

    public static void renderBoneTexture(CosmeticRenderer renderer, GeoBone bone, AnimationAtlas atlas, CosmeticAnimatable animatable, class_4597 vertexConsumers, class_4587 poseStack, float partialTick, int packedLight) {
        AtlasGrid layout = atlas.getLayout();
        // The current frame is used as the frame index. Worked example with 4 columns and 16
        // frames per texture: index 21 selects texture 1, column 1 and row 1.
        int textureIndex = atlas.getCurrentFrame();
        // Integer division picks the texture that holds the frame; the row below comes from the
        // index within that texture.
        ManagedTexture atlasTexture = atlas.getFrame(textureIndex / layout.tilesPerTexture);
        float uScale = layout.uScale;
        float vScale = layout.vScale;
        float uOffset = (float)(textureIndex % layout.columns) * layout.uScale;
        float vOffset = (float)(textureIndex % layout.tilesPerTexture / layout.columns) * layout.vScale;
        // The frame's texture is set on the renderer before drawing; the tile scale and offsets
        // then go unchanged to renderRecursively.
        renderer.setModelData(atlasTexture);
        int color = renderer.getRenderColor(animatable, partialTick, packedLight).argbInt();
        int packedOverlay = renderer.getPackedOverlay(animatable, 0.0f);
        renderer.renderRecursively(poseStack, animatable, bone, renderer.getRenderType(), vertexConsumers, vertexConsumers.method_73477(renderer.getRenderType()), false, partialTick, packedLight, packedOverlay, color, uScale, vScale, uOffset, vOffset);
    }
}
