/*
 * Copies pose data between vanilla player model parts and animation bones. applyModelPartState and
 * applyPlayerModel mirror each other: going from part to bone negates the X and Y rotation and
 * applies per-limb offsets, and going from bone to part undoes both. Only the bone-to-part
 * direction also copies scale. The other methods adjust a bone for chest armor, arm width and
 * body-relative placement.
 */
package net.selvotro.feather;

import net.selvotro.geckolib.geckolib.core.animatable.model.CoreGeoBone;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_630;
import net.minecraft.class_742;

import org.jetbrains.annotations.Nullable;

public class PlayerBoneSync {

    // Animated player state -> bone, using the transform of the anchor's model part.
    public static void applyPlayerState(ModelAnchor anchor, CoreGeoBone bone, AnimatablePlayerState playerState) {
        applyModelPartState(anchor, bone, playerState.getModelPartTransform(anchor));
    }

    public static void applyModelPartState(ModelAnchor anchor, CoreGeoBone bone, @Nullable ElementTransform modelPartState) {
        if (modelPartState == null) { return; }
        bone.setRotX(-modelPartState.getRotationX());
        bone.setRotY(-modelPartState.getRotationY());
        bone.setRotZ(modelPartState.getRotationZ());
        if (anchor == ModelAnchor.LEFT_ARM) {
            // Left arm example: origin X 5 and Y 2 give bone position 0, 0, and applyPlayerModel
            // then adds 5 and 2 back to recover 5, 2.
            bone.setPosX(modelPartState.getOriginX() - 5f);
            bone.setPosY(2 - modelPartState.getOriginY());
            bone.setPosZ(modelPartState.getOriginZ());
        } else if (anchor == ModelAnchor.RIGHT_ARM) {
            bone.setPosX(modelPartState.getOriginX() + 5f);
            bone.setPosY(2 - modelPartState.getOriginY());
            bone.setPosZ(modelPartState.getOriginZ());
        } else if (anchor == ModelAnchor.LEFT_LEG) {
            bone.setPosX(modelPartState.getOriginX() - 1.9f);
            bone.setPosY(12 - modelPartState.getOriginY());
            bone.setPosZ(modelPartState.getOriginZ());
        } else if (anchor == ModelAnchor.RIGHT_LEG) {
            bone.setPosX(modelPartState.getOriginX() + 1.9f);
            bone.setPosY(12 - modelPartState.getOriginY());
            bone.setPosZ(modelPartState.getOriginZ());
        } else {
            bone.setPosX(modelPartState.getOriginX());
            // Anchors without a limb offset only have their Y axis flipped.
            bone.setPosY(-modelPartState.getOriginY());
            bone.setPosZ(modelPartState.getOriginZ());
        }
    }

    public static void applyPlayerModel(ModelAnchor anchor, CoreGeoBone bone, PlayerModelHolder playerModel) {
        // Bone -> MC model part, undoing the per-anchor offsets.
        class_630 part = anchor.getModelPart().apply(playerModel.getPlayerModel());
        // Rotation and position are first set absolutely from the bone. The switch below then adds
        // the per-anchor offsets, so it must come after these assignments.
        part.field_3654 = -bone.getRotX();
        part.field_3675 = -bone.getRotY();
        part.field_3674 = bone.getRotZ();
        part.field_3657 = bone.getPosX();
        part.field_3656 = -bone.getPosY();
        part.field_3655 = bone.getPosZ();
        switch (anchor) {
            case LEFT_ARM -> { part.field_3657 += 5f; part.field_3656 += 2f; }
            case RIGHT_ARM -> { part.field_3657 -= 5f; part.field_3656 += 2f; }
            case LEFT_LEG -> { part.field_3657 += 1.9f; part.field_3656 += 12f; }
            case RIGHT_LEG -> { part.field_3657 -= 1.9f; part.field_3656 += 12f; }
            default -> {}
        }
        part.field_37938 = bone.getScaleX();
        part.field_37939 = bone.getScaleY();
        part.field_37940 = bone.getScaleZ();
    }

    // Raises the body bone by 0.75 while a chest item other than air or an elytra is equipped.
    public static void applyChestArmorOffset(ModelAnchor anchor, CoreGeoBone bone, class_742 player) {
        if (anchor != ModelAnchor.BODY) { return; }
        class_1799 chestItem = ItemUtil.getEquippedStack(player, 1);
        // A null stack counts as no chest item.
        boolean hasArmor = chestItem != null && !chestItem.method_31574(class_1802.field_8162) && !chestItem.method_31574(class_1802.field_8833);
        // This adds to the current Y instead of setting it, so repeated calls without a reset each
        // add another 0.75.
        if (hasArmor) { bone.setPosY(bone.getPosY() + 0.75f); }
    }

    // Scales the arm bones in width.
    public static void applyArmScale(ModelAnchor anchor, CoreGeoBone bone) {
        // Only arm anchors change, and the scales are set absolutely, so repeated calls do not
        // compound.
        switch (anchor) {
            case LEFT_ARM -> { bone.setScaleZ(1.3f); bone.setScaleX(1.05f); }
            case RIGHT_ARM -> { bone.setScaleZ(1.25f); bone.setScaleX(1.25f); }
        }
    }

    // Fixed position offsets per anchor, partly derived from the body bone when one is given.
    public static void applyBodyOffset(ModelAnchor anchor, CoreGeoBone bone, CoreGeoBone body) {
        // Arm positions come from the body bone's X plus fixed offsets. For example, body X 1
        // gives the left arm Y -2 and X 0.65. Without a body bone, only the offsets are used.
        switch (anchor) {
            case LEFT_ARM -> {
                if (body != null) {
                    bone.setPosY(body.getPosX() - 3f);
                    bone.setPosX(body.getPosX() - 0.35f);
                } else {
                    bone.setPosY(-3f);
                    bone.setPosX(-0.35f);
                }
            }
            case RIGHT_ARM -> {
                if (body != null) {
                    bone.setPosY(body.getPosX() - 3f);
                    bone.setPosX(body.getPosX() + 0.35f);
                } else {
                    bone.setPosY(-3f);
                    bone.setPosX(0.35f);
                }
            }
            case LEFT_LEG, RIGHT_LEG -> {
                bone.setPosZ(4);
                bone.setPosY(-0.5f);
            }
            // The head is the only anchor in this switch whose offset is relative to its own
            // current Y, so it builds up on repeated calls.
            case HEAD -> bone.setPosY(bone.getPosY() - 4f);
            case BODY -> {
                // Without a body bone, the body anchor is left unchanged.
                if (body != null) {
                    bone.setPosZ(body.getPosX() - 0.4f);
                    bone.setPosY(body.getPosX() - 3.5f);
                }
            }
        }
    }
}
