/*
 * Lets a tooltip that runs off screen be scrolled with the mouse wheel, keeping an X and Y pixel
 * offset between frames. updateScroll is called with the tooltip's position each frame, then
 * pushOffset and popOffset bracket its drawing to apply the offset. Offsets clear only after a
 * frame in which the tooltip fit, so scrolling persists while it overflows.
 */
package net.selvotro.feather;

import net.minecraft.class_310;

public class TooltipScrollHandler {
   /**
    * Read once at class load from KeyCodeMappings; holding it sends wheel input to the X offset
    * instead of Y.
    */
   private static final int scrollKey;
   private boolean scrollingHorizontal;
   private boolean scrollingVertical;
   private int offsetX = 0;
   private int offsetY = 0;

   public void updateScroll(class_310 client, int tooltipX, int tooltipY, int tooltipHeight) {
      int height = client.field_1755.field_22790;
      // Uses the flags from the previous call, so a reset happens only after a frame with no
      // overflow.
      if (!this.scrollingHorizontal && !this.scrollingVertical) {
         this.offsetX = this.offsetY = 0;
      }

      // Each flag is taken from the current position: scrollingHorizontal when the top is above
      // the screen, scrollingVertical when the left edge is off screen.
      this.scrollingHorizontal = tooltipY < 0;
      this.scrollingVertical = tooltipX < 0;
      if (this.scrollingHorizontal || this.scrollingVertical) {
         int wheel = MouseHelper.getWheelSteps();
         // Moves 10 pixels per call in the wheel's direction, whatever the step count; wheel-down
         // raises offsetX but lowers offsetY.
         if (WindowUtil.isKeyDown(scrollKey)) {
            if (wheel < 0) {
               this.offsetX += 10;
            } else if (wheel > 0) {
               this.offsetX -= 10;
            }
         } else if (wheel < 0) {
            this.offsetY -= 10;
         } else if (wheel > 0) {
            this.offsetY += 10;
         }

         if (this.scrollingHorizontal) {
            // Keeps the top at most 6 pixels below the screen top and the bottom at least 6 above
            // the screen bottom, e.g. tooltipY -50, height 300, screen 200 limits offsetY to
            // between -56 and 56; the top check wins if both fail.
            if (this.offsetY + tooltipY > 6) {
               this.offsetY = -tooltipY + 6;
            } else if (this.offsetY + tooltipY + tooltipHeight + 6 < height) {
               this.offsetY = height - 6 - tooltipY - tooltipHeight;
            }
         }
      }
   }

   public boolean isScrolled() {
      return this.offsetX != 0 || this.offsetY != 0;
   }

   public void pushOffset() {
      // Must be paired with popOffset after drawing, or the translation stays on the shared matrix
      // stack.
      RenderMatrices.pushStack();
      RenderMatrices.translate((float)this.offsetX, (float)this.offsetY, 0.0F);
   }

   public void popOffset() {
      RenderMatrices.popStack();
   }
   static {
      scrollKey = KeyCodeMappings.fromCommonKeyCode(16).getKeyCode();
   }
}
