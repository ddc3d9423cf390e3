/*
 * Draws a run of hearts for a health range counted in half-hearts, as textured rectangles cut from
 * an atlas four hearts wide. renderHearts splits the range into an optional right half at the
 * start, whole hearts, and an optional left half at the end, and hands each piece to
 * renderHeartUnit. renderHeartUnit sizes and places that unit, and can first draw a whole heart
 * from the first atlas cell beneath a half. Each unit's vertical position comes from
 * getHeartOffset, which reads the shared shakeOffsets list; callers fill it with pushShakeOffset
 * and empty it with clearShakeOffsets.
 */
package net.selvotro.feather;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1309;
import net.minecraft.class_2960;

public class HeartRenderer {
  /**
   * Per-heart vertical shake amounts indexed by heart id; pushShakeOffset inserts at the front, so
   * index 0 holds the value pushed last.
   */
  private static final List<Integer> shakeOffsets = new ArrayList<>();
  private static final int HEART_WIDTH = 9;
  private static final int HEART_HEIGHT = HEART_WIDTH;
  /**
   * The atlas holds four heart cells side by side in one row, at u cells 0 to 3.
   */
  private static final int ATLAS_WIDTH = 4 * HEART_WIDTH;
  private static final int ATLAS_HEIGHT = HEART_HEIGHT;
  public static final class_2960 STRIPPED_HEART_TEXTURE = Identifiers.modId("textures/gui/icon/stripped_heart.png");

  public static void renderHeartUnit(
      MinecraftGuiRenderManager renderManager,
      ZLayerMatrixStack poseStack,
      int xPosition,
      int yPosition,
      int unitIndex,
      int uIndex,
      int vIndex,
      int color,
      HeartSize heartSize,
      boolean zeroFill) {
    // Only half units may get a whole heart drawn beneath them.
    boolean unitZeroFill = false;
    if (heartSize == HeartSize.LEFT || heartSize == HeartSize.RIGHT) {
      unitZeroFill = true;
    }
    int width = HEART_WIDTH;
    int textureWidth = HEART_WIDTH;

    if (heartSize == HeartSize.RIGHT) {
      // The odd width splits unevenly: a RIGHT half is floor(4.5) = 4 pixels and a LEFT half is
      // ceil(4.5) = 5, so the two halves together cover all 9.
      width = (int) Math.floor(width / 2.0F);
      textureWidth = (int) Math.floor(textureWidth / 2.0F);
    } else if (heartSize == HeartSize.LEFT) {
      width = (int) Math.ceil(width / 2.0F);
      textureWidth = (int) Math.ceil(textureWidth / 2.0F);
    }

    // Neighbouring hearts overlap by one pixel.
    int texXPosition = unitIndex * HEART_WIDTH + (heartSize == HeartSize.RIGHT ? HEART_WIDTH - width : 0) - unitIndex;
    // RIGHT reads the last 4 columns of its cell, so uIndex 2 gives u = 18 + 5 = 23. On screen,
    // unit 3 as RIGHT lands at x 27 + 5 - 3 = 29.
    int texUPosition = uIndex * HEART_WIDTH + (heartSize == HeartSize.RIGHT ? HEART_WIDTH - textureWidth : 0);
    int texVPosition = vIndex * HEART_HEIGHT;

    BoxStyle style = BoxStyle.BoxStyleBuilder.obtain()
        .setBackground(new TextureView(
            STRIPPED_HEART_TEXTURE,
            texUPosition, texVPosition,
            textureWidth, HEART_HEIGHT, ATLAS_WIDTH, ATLAS_HEIGHT, color))
        .build();

    // This is drawn before the half, at the same unit, so the half sits on top of it. Passing
    // FULL and false stops the recursion after one level.
    if (unitZeroFill && zeroFill) {
      renderHeartUnit(
          renderManager,
          poseStack,
          xPosition,
          yPosition,
          unitIndex,
          0,
          0,
          color,
          HeartSize.FULL,
          false);
    }

    renderManager.submitRect(new BackgroundRenderCommand(
        RenderState.OPAQUE_BLEND,
        poseStack.createTransform(),
        xPosition + texXPosition,
        yPosition,
        0.0F,
        width,
        HEART_HEIGHT,
        style
    ));
  }

  /**
   * health counts half-hearts starting at half-heart index startHealth. For example, startHealth 3
   * with health 4 draws a RIGHT half at unit 1, a full heart at unit 2 and a LEFT half at unit 3,
   * covering half-hearts 3 through 6.
   */
  public static void renderHearts(
      MinecraftGuiRenderManager renderManager,
      ZLayerMatrixStack poseStack,
      class_1309 entity,
      int xPosition,
      int yPosition,
      int uIndex,
      int vIndex,
      int color,
      boolean forceLeftHigh,
      boolean forceRightHigh,
      int startHealth,
      int health,
      int previousHealth,
      int regenerationState) {
    // Zero or negative health draws nothing.
    if (health < 1) {
      return;
    }

    // countId counts the units drawn so far; added to previousHealth, it indexes the shake
    // offsets.
    int countId = 0;
    int startCount = Math.floorDiv(startHealth, 2);

    // An odd start lies in the right half of a unit, so that unit is drawn as a RIGHT half; its
    // whole-heart underlay is skipped when forceLeftHigh is set.
    if (startHealth % 2 == 1) {
      renderHeartUnit(
          renderManager,
          poseStack,
          xPosition,
          yPosition + getHeartOffset(previousHealth + countId, regenerationState, entity),
          startCount,
          uIndex,
          vIndex,
          color,
          HeartSize.RIGHT,
          !forceLeftHigh);
      startCount++;
      // The half-heart spent on the right half is removed, so the pair count and the final parity
      // check below use only the remainder.
      health--;
      countId++;
    }

    int fullCount = Math.floorDiv(health, 2);
    for (int i = 0; i < fullCount; i++) {
      renderHeartUnit(
          renderManager,
          poseStack,
          xPosition,
          yPosition + getHeartOffset(previousHealth + countId, regenerationState, entity),
          startCount + i,
          uIndex,
          vIndex,
          color,
          HeartSize.FULL,
          false);
      countId++;
    }

    // A leftover odd half-heart becomes a LEFT half at the next unit; forceRightHigh suppresses
    // its underlay.
    if (health % 2 == 1) {
      renderHeartUnit(
          renderManager,
          poseStack,
          xPosition,
          yPosition + getHeartOffset(previousHealth + countId, regenerationState, entity),
          startCount + fullCount,
          uIndex,
          vIndex,
          color,
          HeartSize.LEFT,
          !forceRightHigh);
    }
  }

  // Vertical offset of a heart: shakes at low health, raised for the regeneration heart.
  private static int getHeartOffset(int heartId, int regenState, class_1309 entity) {
    int offset = 0;

    float currentHealth = entity.method_6032();
    float absorption = entity.method_6067();
    float maxHealth = entity.method_6063();

    // At most 10 heart units come from max health: 20 gives 10 and 7 gives ceil(3.5) = 4; only
    // hearts below this index can take the regeneration lift.
    int healthRows = (int) Math.ceil(Math.min(maxHealth, 20.0F) / 2.0);

    // Shake applies only when health plus absorption is 5 or less; ids outside the list get no
    // shake.
    if (currentHealth + absorption <= 5.0F) {
      if (heartId >= 0 && shakeOffsets.size() > heartId) {
        offset += shakeOffsets.get(heartId);
      }
    }

    // The heart whose id equals regenState is raised 2 pixels, on top of any shake.
    if (heartId < healthRows && heartId == regenState) {
      offset -= 2;
    }

    return offset;
  }

  public static void pushShakeOffset(int value) {
    shakeOffsets.add(0, value);
  }

  public static void clearShakeOffsets() {
    shakeOffsets.clear();
  }

  /**
   * LEFT is the wider left half of a heart, RIGHT the narrower right half, and FULL the whole
   * 9-pixel cell.
   */
  public enum HeartSize {
    LEFT,
    RIGHT,
    FULL;
  }
}
