/*
 * Places a cosmetic on the matrix stack so it follows one animated part of the player model. apply
 * reads that part's rotation from the player state. Per anchor, it translates to the part's pivot,
 * rotates and translates back, with crouch and slim-arm adjustments. applyArmorOffset separately
 * raises body cosmetics when the chest slot holds a stack other than two excluded items.
 */
package net.selvotro.feather;

import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_742;

import org.joml.Matrix4fStack;

public class CosmeticTransforms {
   /**
    * Does nothing when the state has no transform for the anchor or the anchor is none of the six
    * handled. If the state has no player, the cosmetic itself is used when it implements
    * PlayerAccessor.
    */
   public static void apply(Matrix4fStack matrixStack, ScenePreviewAnimatable animatableCosmetic, ModelAnchor anchor, AnimatablePlayerState playerState) {
      ElementTransform modelPartState = playerState.getModelPartTransform(anchor);
      if (modelPartState != null) {
         PlayerAccessor player = playerState.getPlayer();
         if (player == null && animatableCosmetic instanceof PlayerAccessor) {
            player = (PlayerAccessor)animatableCosmetic;
         }

         boolean isCrouching = player != null && player.feather$isCrouching();
         // Only the pivot height is scaled, while the return move uses the full height, so a
         // crouched cosmetic ends lower: BODY goes up 9.9 px (0.61875 units) and back down 12 px
         // (0.75 units), a net drop of 0.13125.
         float crouchingScale = isCrouching ? 0.825F : 1.0F;
         float xRot = (float)Math.toDegrees(modelPartState.getRotationX());
         float yRot = (float)Math.toDegrees(modelPartState.getRotationY());
         float zRot = (float)Math.toDegrees(modelPartState.getRotationZ());
         if (anchor == ModelAnchor.BODY) {
            matrixStack.translate(0.0F, pixelsToUnits(12.0F * crouchingScale), 0.0F);
            rotate(matrixStack, xRot, yRot, zRot);
            matrixStack.translate(0.0F, -pixelsToUnits(12.0F), 0.0F);
         } else if (anchor == ModelAnchor.HEAD) {
            matrixStack.translate(0.0F, pixelsToUnits(24.0F * crouchingScale), 0.0F);
            rotate(matrixStack, xRot, yRot, zRot);
            matrixStack.translate(0.0F, -pixelsToUnits(24.0F), 0.0F);
         } else if (anchor == ModelAnchor.LEFT_ARM) {
            boolean isSlim = player != null && player.feather$isSlimSkin();
            // The arm pivot is 4.8 px out for slim skins and 5 px otherwise, and 22 px up; slim
            // arms are then narrowed to 0.8 along x before the fixed 5 px move back.
            matrixStack.translate(-pixelsToUnits(4.8F + (isSlim ? 0.0F : 0.2F)), pixelsToUnits(22.0F * crouchingScale), 0.0F);
            rotate(matrixStack, xRot, yRot, zRot);
            if (isSlim) {
               matrixStack.scale(0.8F, 1.0F, 1.0F);
            }

            matrixStack.translate(pixelsToUnits(5.0F), -pixelsToUnits(22.0F), 0.0F);
         } else if (anchor == ModelAnchor.RIGHT_ARM) {
            boolean isSlim = player != null && player.feather$isSlimSkin();
            matrixStack.translate(pixelsToUnits(4.8F + (isSlim ? 0.0F : 0.2F)), pixelsToUnits(22.0F * crouchingScale), 0.0F);
            rotate(matrixStack, xRot, yRot, zRot);
            if (isSlim) {
               matrixStack.scale(0.8F, 1.0F, 1.0F);
            }

            matrixStack.translate(-pixelsToUnits(5.0F), -pixelsToUnits(22.0F), 0.0F);
         } else if (anchor == ModelAnchor.LEFT_LEG) {
            // Legs keep their full 12 px pivot height when crouching and instead shift 4 px along
            // z.
            matrixStack.translate(0.0F, pixelsToUnits(12.0F), isCrouching ? pixelsToUnits(4.0F) : 0.0F);
            rotate(matrixStack, xRot, yRot, zRot);
            matrixStack.translate(0.0F, -pixelsToUnits(12.0F), 0.0F);
         } else if (anchor == ModelAnchor.RIGHT_LEG) {
            matrixStack.translate(0.0F, pixelsToUnits(12.0F), isCrouching ? pixelsToUnits(4.0F) : 0.0F);
            rotate(matrixStack, xRot, yRot, zRot);
            matrixStack.translate(0.0F, -pixelsToUnits(12.0F), 0.0F);
         }
      }
   }

   /**
    * apply turned the radians into degrees and this turns them back. JOML post-multiplies, so the
    * negated X rotation, called last, acts on vertices first.
    */
   private static void rotate(Matrix4fStack matrixStack, float xRot, float yRot, float zRot) {
      matrixStack.rotateZ((float)Math.toRadians(zRot));
      matrixStack.rotateY((float)Math.toRadians(-yRot));
      matrixStack.rotateX((float)Math.toRadians(-xRot));
   }

   /**
    * Only BODY is affected: a non-null chest stack (slot 1) that is neither listed item moves the
    * stack up 0.75 units, i.e. 12 px.
    */
   public static void applyArmorOffset(Matrix4fStack matrixStack, ModelAnchor anchor, class_742 player) {
      if (anchor == ModelAnchor.BODY) {
         class_1799 chestItem = ItemUtil.getEquippedStack(player, 1);
         boolean hasArmor = chestItem != null && !chestItem.method_31574(class_1802.field_8162) && !chestItem.method_31574(class_1802.field_8833);
         if (hasArmor) {
            matrixStack.translate(0.0F, 0.75F, 0.0F);
         }
      }
   }

   /**
    * Divides by 16, so 12 px gives 0.75 units and 24 px gives 1.5.
    */
   private static float pixelsToUnits(float px) {
      return px / 32.0F * 2.0F;
   }
}
