/*
 * Poses GeckoLib bones to follow the vanilla player model. positionBone copies a model part's
 * rotation and pivot into a bone, and the other methods add per-anchor lifts, scales and offsets
 * on top. No state is shared; each method writes straight into the bone it is given.
 */
package net.selvotro.feather;

import net.selvotro.geckolib.geckolib.core.animatable.model.CoreGeoBone;
import net.selvotro.geckolib.geckolib.util.RenderUtils;
import net.minecraft.class_1309;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_591;
import net.minecraft.class_630;
import net.minecraft.class_742;

public class ArmBonePoser {

    public static <K extends class_1309> void positionBone(ModelAnchor parent, CoreGeoBone geoBone, class_591<class_742> playerModel, class_742 renderState) {
        class_630 bone = parent.getModelPart().apply(playerModel);
        // Rotation is copied unchanged, so only the position below varies per anchor.
        RenderUtils.matchModelPartRot(bone, geoBone);

        // Y is a fixed base minus the pivot Y (2 for arms, 12 for legs), and X shifts by ±5 for
        // arms or ±1.9 for legs; a left arm with pivot X 5 and Y 2 lands at (0, 0, Z).
        if (parent == ModelAnchor.LEFT_ARM) {
            geoBone.setPosX(bone.field_3657 - 5f);
            geoBone.setPosY(2f - bone.field_3656);
            geoBone.setPosZ(bone.field_3655);
        } else if (parent == ModelAnchor.RIGHT_ARM) {
            geoBone.setPosX(bone.field_3657 + 5f);
            geoBone.setPosY(2f - bone.field_3656);
            geoBone.setPosZ(bone.field_3655);
        } else if (parent == ModelAnchor.LEFT_LEG) {
            geoBone.setPosX(bone.field_3657 - 1.9f);
            geoBone.setPosY(12f - bone.field_3656);
            geoBone.setPosZ(bone.field_3655);
        } else if (parent == ModelAnchor.RIGHT_LEG) {
            geoBone.setPosX(bone.field_3657 + 1.9f);
            geoBone.setPosY(12f - bone.field_3656);
            geoBone.setPosZ(bone.field_3655);
        } else {
            geoBone.setPosX(bone.field_3657);
            geoBone.setPosY(-bone.field_3656);
            geoBone.setPosZ(bone.field_3655);
        }
    }

    public static void liftForHeldItem(ModelAnchor parent, CoreGeoBone bone, class_742 player) {
        if (parent != ModelAnchor.BODY) return;
        class_1799 stack = ItemStackUtil.getArmorStack(player, 1);
        // A null stack or either excluded item counts as nothing held, so only other items lift
        // the body by 0.75.
        boolean heldItem = stack != null
                && !stack.method_31574(class_1802.field_8162)
                && !stack.method_31574(class_1802.field_8833);

        if (heldItem) {
            bone.setPosY(bone.getPosY() + 0.75f);
        }
    }

    public static void scaleBone(ModelAnchor parent, CoreGeoBone bone) {
        // Only the arms are scaled; other anchors and the Y scale stay as they are.
        switch (parent) {
            case RIGHT_ARM -> {
                bone.setScaleZ(1.25f);
                bone.setScaleX(1.25f);
            }
            case LEFT_ARM -> {
                bone.setScaleZ(1.3f);
                bone.setScaleX(1.05f);
            }
        }
    }

    public static void offsetBone(ModelAnchor parent, CoreGeoBone geoBone, CoreGeoBone newBone) {
        switch (parent) {
            case RIGHT_ARM -> {
                // Arms take both Y and X from the reference bone's X; without one they use -3 and
                // ±0.35, as if its X were 0.
                if (newBone != null) {
                    geoBone.setPosY(newBone.getPosX() - 3f);
                    geoBone.setPosX(newBone.getPosX() + 0.35f);
                } else {
                    geoBone.setPosY(-3f);
                    geoBone.setPosX(0.35f);
                }
            }
            case LEFT_ARM -> {
                if (newBone != null) {
                    geoBone.setPosY(newBone.getPosX() - 3f);
                    geoBone.setPosX(newBone.getPosX() - 0.35f);
                } else {
                    geoBone.setPosY(-3f);
                    geoBone.setPosX(-0.35f);
                }
            }
            case HEAD -> {
                // Relative to the current Y, so two calls lower the bone by 8.
                geoBone.setPosY(geoBone.getPosY() - 4f);
            }
            case BODY -> {
                // Without a reference bone the body bone is left untouched.
                if (newBone != null) {
                    geoBone.setPosZ(newBone.getPosX() - 0.4f);
                    geoBone.setPosY(newBone.getPosX() - 3.5f);
                }
            }
            case RIGHT_LEG, LEFT_LEG -> {
                // Legs get a fixed Z and Y whatever the reference bone is.
                geoBone.setPosZ(4f);
                geoBone.setPosY(-0.5f);
            }
        }
    }

}
