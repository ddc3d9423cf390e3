/*
 * Draws small GUI pieces at fixed depths: a turning item preview inside a bordered box, item icons
 * for stat rows, and scaled colored text. Each drawing method wraps its transforms in
 * RenderMatrices.pushStack and popStack, so the shared matrix stack ends as it started; callers
 * that nest these must keep that pairing. renderSpinningItem builds the preview from drawBorderBox
 * and renderItemWithRotation, while renderStatItem and drawText serve stat rows. Text is sent to a
 * Renderer looked up through GlobalInjector.
 */
package net.selvotro.feather;

import java.awt.Color;
import java.util.List;

import net.selvotro.vendor.javax.inject.Provider;
import net.minecraft.class_1304;
import net.minecraft.class_1309;
import net.minecraft.class_1531;
import net.minecraft.class_1799;
import net.minecraft.class_2960;
import net.minecraft.class_308;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_5684;
import net.minecraft.class_8000;

import org.joml.Matrix4f;
import org.joml.Quaternionf;

public class ItemRenderUtil {
   /**
    * Resolved once when the class loads; get() is still called on every drawText call rather than
    * cached.
    */
   private static final Provider<Renderer> renderQueueProvider = GlobalInjector.getProvider(Renderer.class);

   /**
    * speed is seconds per full turn, truncated to whole milliseconds; it must be at least 0.001 so
    * the period used as the modulo divisor is not zero.
    */
   public static void renderSpinningItem(class_310 mc, class_1799 stack, int mouseX, int mouseY, double speed) {
      // A new class_1531 is built at the origin of mc.field_1687 on every call to hold the stack;
      // nothing is drawn unless method_32326 returns a slot and that slot's method_46643 is true.
      class_1531 entity = new class_1531(mc.field_1687, 0.0, 0.0, 0.0);
      class_1304 slot = entity.method_32326(stack);
      if (slot != null) {
         if (slot.method_46643()) {
            RenderMatrices.pushStack();
            // Places the preview 30 pixels left of and 30 below the cursor, at depth 500, above
            // the depth-400 stat icons and text.
            RenderMatrices.translate((float)(mouseX - 16 - 14), (float)(mouseY + 16 + 12 + 2), 500.0F);
            drawBorderBox(-8, -30, 16, 32);
            long jitter = (long)(1000.0 * speed);
            // Fraction of the current period mapped to degrees, e.g. speed 2.0 gives a 2000 ms
            // period, and a time of 4500 ms gives 500 % 2000 = 500, so 90 degrees.
            float angle = 360.0F * ((float)(RenderMatrices.getTimeMillis() % jitter) / (float)jitter);
            // The full rotation is Z 180 times (X -20 times Y (180 + angle)); the X·Y part is also
            // kept on its own and passed as the second rotation.
            Quaternionf rotation = AxisConstants.POSITIVE_Z.rotationDegrees(180.0F);
            Quaternionf xRotationQuaternion = AxisConstants.POSITIVE_X.rotationDegrees(-20.0F);
            xRotationQuaternion.mul(AxisConstants.POSITIVE_Y.rotationDegrees(180.0F + angle));
            rotation.mul(xRotationQuaternion);
            entity.method_5673(slot, stack);
            renderItemWithRotation(0.0F, 0.0F, 16.0F, rotation, xRotationQuaternion, entity);
            RenderMatrices.popStack();
         }
      }
   }

   public static void renderItemWithRotation(float x, float y, float scale, Quaternionf bodyRot, Quaternionf headRot, class_1309 entity) {
      // Copied with the JOML copy constructor so the caller's quaternions are not the objects
      // handed to the matrix stack.
      bodyRot = new Quaternionf(bodyRot);
      headRot = new Quaternionf(headRot);
      RenderMatrices.pushStack();
      RenderMatrices.translateDouble((double)x, (double)y, 50.0);
      // The negative Z scale mirrors depth while X and Y keep the given size.
      RenderMatrices.scale(scale, scale, -scale);
      RenderMatrices.rotate(bodyRot);
      // Lighting is set to field_60028 for this draw and back to field_60027 after the pop; the
      // reset must stay after drawing or later GUI rendering keeps the changed lighting.
      class_310.method_1551().field_1773.method_71114().method_71034(class_308.class_11274.field_60028);
      class_310.method_1551().method_1561();
      class_310.method_1551().method_22940().method_23000().method_22993();
      RenderMatrices.popStack();
      class_310.method_1551().field_1773.method_71114().method_71034(class_308.class_11274.field_60027);
   }

   private static Quaternionf toQuaternion(RawQuaternion q) {
      return new Quaternionf(q.x, q.y, q.z, q.w);
   }

   /**
    * Draws a frame 3 pixels larger than the given area on each side, e.g. (-8, -30, 16, 32) gives
    * an outer box at (-11, -33) sized 22 by 38, plus 1-pixel strips just outside it.
    */
   public static void drawBorderBox(int x, int y, int width, int height) {
      int shadowBorder = -267386864;
      int x1 = x - 3;
      int y1 = y - 3;
      int width1 = width + 3 + 3;
      int height1 = height + 3 + 3;
      int bgBorderColorTop = 1347420415;
      int bgBorderColorBottom = 1344798847;
      GuiDraw.drawWhiteRect((double)x1, (double)(y1 - 1), (float)width1, 1.0F, shadowBorder);
      GuiDraw.drawWhiteRect((double)x1, (double)(y1 + height1), (float)width1, 1.0F, shadowBorder);
      // The filled body is drawn before the inner edges so the edge lines land on top of it.
      GuiDraw.drawWhiteRect((double)x1, (double)y1, (float)width1, (float)height1, shadowBorder);
      GuiDraw.drawWhiteRect((double)(x1 - 1), (double)y1, 1.0F, (float)height1, shadowBorder);
      GuiDraw.drawWhiteRect((double)(x1 + width1), (double)y1, 1.0F, (float)height1, shadowBorder);
      // Inner edges run from the top color to the bottom color: a solid top line, two vertical
      // gradients, and a solid bottom line.
      GuiDraw.drawWhiteRect((double)(x1 + 1), (double)y1, (float)(width1 - 2), 1.0F, 1347420415);
      GuiDraw.drawAltRectColoredExtended((double)x1, (double)(y1 + 1), 1.0F, (float)(height1 - 2), 1347420415, 1347420415, 1344798847, 1344798847);
      GuiDraw.drawAltRectColoredExtended((double)(x1 + width1 - 1), (double)(y1 + 1), 1.0F, (float)(height1 - 2), bgBorderColorTop, bgBorderColorTop, bgBorderColorBottom, bgBorderColorBottom);
      GuiDraw.drawWhiteRect((double)(x1 + 1), (double)(y1 + height1 - 1), (float)(width1 - 2), 1.0F, 1344798847);
   }

   /**
    * details is cast to class_1799, so the instance passed must also be a class_1799; it is drawn
    * 4 pixels above y at depth 400, scaled in X and Y only.
    */
   public static void renderStatItem(ItemDetails details, double x, double y, float scale) {
      ItemDetails details1 = details;
      double x1 = x;
      double y1 = y - 4.0;
      float scale1 = scale;
      RenderMatrices.pushStack();
      RenderMatrices.translateDouble(x1, y1, 400.0);
      RenderMatrices.scale(scale1, scale1, 1.0F);
      BaseMatrixTransform.ItemRenderPass.renderItem((class_1799) details1, 0, 0, 1.0F, true, false);
      RenderMatrices.popStack();
   }

   public static void drawText(String text, double x, double y, float scale, Color color) {
      RenderMatrices.pushStack();
      RenderMatrices.translateDouble(x, y, 400.0);
      RenderMatrices.scale(scale, scale, 1.0F);
      // The current model matrix is copied into a new Matrix4f so the placement keeps this
      // transform after popStack restores the stack.
      RenderState renderState = RenderState.Builder.create()
              .setEnabled(true)
              .setPrimary(new SolidColor(color.getRGB()))
              .build();
      ((Renderer) renderQueueProvider.get())
              .renderText(
                      new Placement(ValueKey.DEFAULT_PRIMARY, new Matrix4f(RenderMatrices.currentModelMatrix()), 0.0F, 0.0F, FormattedText.of(text), renderState)
              );
      RenderMatrices.popStack();
   }

   /**
    * Immutable pairing of a stack with integer X and Y offsets.
    */
   public static class ItemStackHolder {
      public final class_1799 stack;
      public final int offsetX;
      public final int offsetY;

      public ItemStackHolder(class_1799 stack, int offsetX, int offsetY) {
         this.stack = stack;
         this.offsetX = offsetX;
         this.offsetY = offsetY;
      }
   }

   public interface ModifiedTooltipCallback {
      void processModifiedTooltip(class_327 fontRenderer, List<class_5684> components, int x, int y, class_8000 areaSize, class_2960 background);
   }
}
