/*
 * Moves the shared RenderMatrices so that something drawn at a player model anchor follows that
 * part. applyModelPartTransform reads the part's current rotation, translates to its pivot,
 * rotates and translates back, with adjustments for crouching and slim skins; applyBodyItemOffset
 * adds a fixed lift for the body anchor.
 */
package net.selvotro.feather;

import net.minecraft.class_1309;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_591;
import net.minecraft.class_630;
import net.minecraft.class_742;

import org.jetbrains.annotations.Nullable;

public class PlayerModelTransforms {

  public static <T extends class_1309> void applyModelPartTransform(AnimatableItem animatable, ModelAnchor part,
      class_591 model, @Nullable PlayerExtension playerEx) {
    class_630 modelPart = part.getModelPart().apply(model);

    // When no extension is passed, the animatable itself is used if it implements PlayerExtension;
    // otherwise the crouch and slim checks stay false.
    if (playerEx == null && animatable instanceof PlayerExtension) {
      playerEx = (PlayerExtension) animatable;
    }

    boolean isCrouching = playerEx != null && playerEx.feather$isCrouching();
    float scale = isCrouching ? 0.825F : 1.0F;

    // Model part angles are in radians, but rotateAxis is given degrees.
    float xRot = (float) Math.toDegrees(modelPart.field_3654);
    float yRot = (float) Math.toDegrees(modelPart.field_3675);
    float zRot = (float) Math.toDegrees(modelPart.field_3674);

    // Only the move up to the pivot is scaled for crouching; the move back is not, so a crouch
    // leaves a net drop. For the body, 12 px gives 0.75 and 9.9 px gives 0.61875, a net of
    // -0.13125; the head drops 1.5 - 1.2375 = 0.2625.
    if (part == ModelAnchor.BODY) {
      RenderMatrices.translate(0, toModelUnits(12 * scale), 0);
      RenderMatrices.rotateAxis(zRot, 0, 0, 1);
      RenderMatrices.rotateAxis(yRot, 0, -1, 0);
      RenderMatrices.rotateAxis(xRot, -1, 0, 0);
      RenderMatrices.translate(0, -toModelUnits(12), 0);
    }

    if (part == ModelAnchor.HEAD) {
      RenderMatrices.translate(0, toModelUnits(24 * scale), 0);
      RenderMatrices.rotateAxis(zRot, 0, 0, 1);
      RenderMatrices.rotateAxis(yRot, 0, -1, 0);
      RenderMatrices.rotateAxis(xRot, -1, 0, 0);
      RenderMatrices.translate(0, -toModelUnits(24), 0);
    }

    if (part == ModelAnchor.LEFT_ARM) {
      boolean isSlim = playerEx != null && playerEx.feather$isSlimSkin();

      // The pivot x is 5 px (0.3125) for wide arms and 4.8 px (0.3) for slim ones. The 0.8 x scale
      // also shrinks the return move, so with no rotation a slim left arm ends at -0.3 +
      // 0.8*0.3125 = -0.05, and a wide one at 0.
      RenderMatrices.translate(-toModelUnits(4.8f + (isSlim ? 0 : 0.2f)), toModelUnits(22 * scale), 0);
      RenderMatrices.rotateAxis(zRot, 0, 0, 1);
      RenderMatrices.rotateAxis(yRot, 0, -1, 0);
      RenderMatrices.rotateAxis(xRot, -1, 0, 0);
      if (isSlim) {
        RenderMatrices.scale(0.8f, 1, 1);
      }
      RenderMatrices.translate(toModelUnits(5), -toModelUnits(22), 0);
    }

    if (part == ModelAnchor.RIGHT_ARM) {
      boolean isSlim = playerEx != null && playerEx.feather$isSlimSkin();

      RenderMatrices.translate(toModelUnits(4.8f + (isSlim ? 0 : 0.2f)), toModelUnits(22 * scale), 0);
      RenderMatrices.rotateAxis(zRot, 0, 0, 1);
      RenderMatrices.rotateAxis(yRot, 0, -1, 0);
      RenderMatrices.rotateAxis(xRot, -1, 0, 0);
      if (isSlim) {
        RenderMatrices.scale(0.8f, 1, 1);
      }
      RenderMatrices.translate(-toModelUnits(5), -toModelUnits(22), 0);
    }

    if (part == ModelAnchor.LEFT_LEG) {
      // Crouching shifts the leg 4 px (0.25) along z, and the return translate does not undo this
      // shift.
      RenderMatrices.translate(0, toModelUnits(12), isCrouching ? toModelUnits(4) : 0);
      RenderMatrices.rotateAxis(zRot, 0, 0, 1);
      RenderMatrices.rotateAxis(yRot, 0, -1, 0);
      RenderMatrices.rotateAxis(xRot, -1, 0, 0);
      RenderMatrices.translate(0, -toModelUnits(12), 0);
    }

    if (part == ModelAnchor.RIGHT_LEG) {
      RenderMatrices.translate(0, toModelUnits(12), isCrouching ? toModelUnits(4) : 0);
      RenderMatrices.rotateAxis(zRot, 0, 0, 1);
      RenderMatrices.rotateAxis(yRot, 0, -1, 0);
      RenderMatrices.rotateAxis(xRot, -1, 0, 0);
      RenderMatrices.translate(0, -toModelUnits(12), 0);
    }
  }

  public static void applyBodyItemOffset(ModelAnchor part, class_742 entity) {
    if (part != ModelAnchor.BODY) {
      return;
    }

    // The 0.75 lift applies only if armor slot 1 holds a stack that is neither of the two excluded
    // items.
    class_1799 itemStack = ItemStackUtil.getArmorStack(entity, 1);
    boolean shouldOffset = itemStack != null && !itemStack.method_31574(class_1802.field_8162)
        && !itemStack.method_31574(class_1802.field_8833);

    if (shouldOffset) {
      RenderMatrices.translateDouble(0, 0.75, 0);
    }
  }

  // converts model pixels to render units
  private static float toModelUnits(float units) {
    // Divides by 16: 12 px gives 0.75, and 24 px gives 1.5.
    return units / 32.0F * 2;
  }
}
