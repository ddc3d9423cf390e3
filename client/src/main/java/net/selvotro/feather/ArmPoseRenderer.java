/*
 * Draws a player's cosmetic arm for one hand as a single GeoBone. renderArm builds a transform on
 * the pose stack from swing and equip progress, the arm's side and the arm model, then resets and
 * adjusts the anchor bone. renderBone then picks the current atlas texture and UV window and hands
 * everything to renderRecursively.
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

public class ArmPoseRenderer {
    /**
     * Returns false without drawing when the model has no atlas or no anchor bone for the
     * requested side, and true after the bone is drawn.
     */
    public static boolean renderArm(PlayerGeoRenderer renderer, class_742 player, float partialTicks, int packedLight, class_4587 poseMatrix, class_4597.class_4598 bufferSource, class_1268 hand, float swingAmount, float equipProgress, boolean isLeftArm) {
        float Pi = (float) Math.PI;

        // Attack progress feeds the swing only for class_1268.field_5808; for the other hand
        // attackTime is 0.
        float attackTime = hand == class_1268.field_5808 ? player.method_6055(partialTicks) : 0.0f;

        float equipOffset = 1.0f - class_3532.method_16439(partialTicks, swingAmount, equipProgress);

        // Every return path after this call ends with poseMatrix.method_22909(), including both
        // early exits.
        poseMatrix.method_22903();

        // i mirrors every side-dependent translation and rotation: -1 for the left arm, 1 for the
        // right.
        float i = isLeftArm ? -1.0f : 1.0f;

        float armPosition = class_3532.method_15355(attackTime);
        float swingXTranslate = -0.3f * class_3532.method_15374(armPosition * Pi);
        float swingYTranslate = 0.4f * class_3532.method_15374(armPosition * 2.0f * Pi);
        float swingZTranslate = -0.4f * class_3532.method_15374(attackTime * Pi);

        poseMatrix.method_22904(
                i * (swingXTranslate + 0.64000005F) - 0.025,
                swingYTranslate + -0.6f + equipOffset * -0.6f + 0.91,
                swingZTranslate + -0.71999997f
        );

        poseMatrix.method_22907(class_7833.field_40716.rotationDegrees(i * 45.0F));

        float swingSine = class_3532.method_15374(armPosition * Pi);
        float attackSine = class_3532.method_15374(attackTime * attackTime * Pi);

        poseMatrix.method_22907(class_7833.field_40716.rotationDegrees(i * swingSine * 70.0F));
        poseMatrix.method_22907(class_7833.field_40718.rotationDegrees(i * attackSine * -20.0F));

        poseMatrix.method_46416(i * -1.0f, 3.6f, 3.5F);
        poseMatrix.method_22907(class_7833.field_40718.rotationDegrees(i * 120.0F));
        poseMatrix.method_22907(class_7833.field_40714.rotationDegrees(200.0F));
        poseMatrix.method_22907(class_7833.field_40716.rotationDegrees(i * -135.0F));
        poseMatrix.method_46416(i * 5.6f, 0.0f, 0.0f);
        poseMatrix.method_22907(class_7833.field_40718.rotationDegrees(i * 185.0F));

        // The arm model counts as slim only when the value read here equals "slim".
        boolean slimArms = player.method_52814().comp_1629().method_15434().equals("slim");

        float armWidth = slimArms ? 0.5f : 0.475f;
        // Traced through for a right slim arm, armWidth 0.5 gives an offset of (-0.65, -1.1,
        // 0.49); a left slim arm flips x and drops z to 0.44. For the other model, 0.475 gives
        // (-0.625, -1.075, 0.475), or x 0.625 and z 0.425 on the left.
        poseMatrix.method_22904(i * (-armWidth - 0.15f), -armWidth - 0.6, armWidth - (slimArms ? 0.01f : 0.0f) - (isLeftArm ? 0.05 : 0));

        GeoModel geoModel = renderer.getGeoModel();
        Atlas texture = ((CosmeticsModel) geoModel).getAtlas();
        if (texture == null) {
            poseMatrix.method_22909();
            return false;
        }

        // The player is cast straight to AnimatableItem, so a player object that does not
        // implement it fails with ClassCastException.
        AnimatableItem animatable = (AnimatableItem) player;
        Optional<GeoBone> armBone = geoModel.getBone(isLeftArm ? "anchor_leftarm" : "anchor_rightarm");
        if (armBone.isEmpty()) {
            poseMatrix.method_22909();
            return false;
        }

        GeoBone bone = armBone.get();
        // Position and rotation are reset before drawing, so whatever values the bone held earlier
        // do not reach this draw.
        bone.setPosY(0);

        float offsetY = 0.4F;
        bone.updateRotation(0.0f, 0.0f, 0.0f);

        // Slim arms are drawn 0.2 narrower on X and 0.4 lower on Y; the matching block after
        // rendering adds both back.
        if(slimArms) {
            bone.setScaleX(bone.getScaleX() - 0.2f);
            bone.setPosY(bone.getPosY() - offsetY);
        }

        renderBone(
                renderer,
                bone, texture, animatable,
                bufferSource, poseMatrix,
                partialTicks, packedLight
        );

        if(slimArms) {
            bone.setScaleX(bone.getScaleX() + 0.2f);
            bone.setPosY(bone.getPosY() + offsetY);
        }

        poseMatrix.method_22909();

        // Reached only on the success path; the early returns skip this call.
        bufferSource.method_22993();

        return true;
    }

    /**
     * Picks the atlas frame and its UV window, then renders the bone with them. For example, with
     * 4 columns, 16 tiles per texture and frame 21, the texture is 21/16 = 1, uOffset is
     * (21%4)*uScale = 1*uScale and vOffset is ((21%16)/4)*vScale = 1*vScale.
     */
    public static void renderBone(PlayerGeoRenderer renderer, GeoBone bone, Atlas texture, AnimatableItem animatable, class_4597 bufferSource, class_4587 poseMatrix, float partialTicks, int packedLight) {
        AtlasGrid grid = texture.getGrid();
        int frame = texture.getCurrentFrame();
        FeatherTexture index = texture.getFrame(frame / grid.tilesPerTexture);

        float uScale = grid.uScale;
        float vScale = grid.vScale;
        float uOffset = (float) (frame % grid.columns) * grid.uScale;
        float vOffset = (float) ((frame % grid.tilesPerTexture) / grid.columns) * grid.vScale;

        // The chosen texture goes to the renderer before renderRecursively is called with
        // getRenderType().
        renderer.setRenderState(index);

        int argb = renderer.getRenderColor(animatable, partialTicks, packedLight).argbInt();
        int overlay = renderer.getPackedOverlay(animatable, 0.0f);

        renderer.renderRecursively(poseMatrix, animatable, bone, renderer.getRenderType(), bufferSource, bufferSource.method_73477(renderer.getRenderType()), false, partialTicks, packedLight, overlay, argb, uScale, vScale, uOffset, vOffset);
    }

}
