/*
 * Draws one toast in a given slot with configurable filtering, position, scale, slide animation
 * and timing, and tells the caller when it can be dropped. render is called every frame: it hides
 * disabled toast kinds, starts the slide on its first call, positions and scales the matrix, lets
 * the toast draw and update with a time scaled by cycleSpeed, and restarts the slide in reverse
 * when the toast's reported visibility changes. It returns true while the toast is shown or still
 * animating.
 */
package net.selvotro.feather;

import net.minecraft.class_310;
import net.minecraft.class_366;
import net.minecraft.class_367;
import net.minecraft.class_368;
import net.minecraft.class_370;
import net.minecraft.class_372;

public class ToastWrapper<T extends class_368> {
   private final T toast;
   final int slotIndex;
   private long animationStartTime = -1L;
   private long lastVisibleTime = -1L;
   private class_368.class_369 visibility = class_368.class_369.field_2210;
   private ToastControlModule.ToastControlSettings settings;

   public ToastWrapper(ToastControlModule toastControl, T toast, int slotIndex) {
      this.toast = toast;
      this.slotIndex = slotIndex;
      this.settings = toastControl.getSettings();
   }

   public long getAnimationDuration() {
      // A base of 200 ms scaled by the setting and rounded up, so 1.5 gives 300 ms.
      return (long)Math.ceil(200.0 * this.settings.animationDuration);
   }

   public T getToast() {
      return this.toast;
   }

   private float computeAnimationProgress(long now) {
      if (!this.settings.playAnimation) {
         return 1.0F;
      } else {
         // Elapsed share of the animation, clamped to 0..1 and squared; in the field_2209 state it
         // runs from 1 down to 0 instead.
         float progress = MathUtils.clampFloat((float)(now - this.animationStartTime) / (float)this.getAnimationDuration(), 0.0F, 1.0F);
         progress *= progress;
         return this.visibility == class_368.class_369.field_2209 ? 1.0F - progress : progress;
      }
   }

   public boolean render(ZLayerMatrixStack matrixStack, int screenWidth) {
      if (!this.settings.toastsEnabled) {
         return false;
      } else if (!this.settings.recipeToastsEnabled && this.toast instanceof class_366) {
         return false;
      } else if (!this.settings.advancementToastsEnabled && this.toast instanceof class_367) {
         return false;
      } else if (!this.settings.systemToastsEnabled && this.toast instanceof class_370) {
         return false;
      } else if (!this.settings.tutorialToastsEnabled && this.toast instanceof class_372) {
         return false;
      } else {
         class_310 minecraft = class_310.method_1551();
         long animationDuration = this.getAnimationDuration();
         long now = Platform2.millis();
         float scale = (float)this.settings.scale;
         float width = this.toast.method_29049();
         float height = this.toast.method_29050();
         // -1 marks a toast never drawn, so the first render starts the animation and plays the
         // sound once.
         if (this.animationStartTime == -1L) {
            this.animationStartTime = now;
            if (this.settings.playSound) {
                this.visibility.method_1988(minecraft.method_1483());
            }
         }

         // lastVisibleTime follows the clock only during the slide-in, so the toast's own time
         // starts counting when the slide has finished.
         if (this.visibility == class_368.class_369.field_2210 && now - this.animationStartTime <= animationDuration) {
            this.lastVisibleTime = now;
         }

         float xAnimate = 1.0F;
         if (!this.settings.fromTop) {
            xAnimate = this.computeAnimationProgress(now);
         }

         float x = width * xAnimate;
         if (!this.settings.anchorLeft) {
            // Right-anchored: width 160 at full progress and scale 1 gives screenWidth - 160; the
            // last term shifts a scaled toast back to the edge.
            x = (float)screenWidth - x + (width - width * scale);
         } else {
            x -= width;
         }

         float yAnimate = 1.0F;
         if (this.settings.fromTop) {
            yAnimate = this.computeAnimationProgress(now);
         }

         // At progress 0 y is -scale * height, one toast above the top; at 1 it is slotIndex *
         // height * scale.
         float y = (float)this.slotIndex * height * scale * yAnimate + (scale * -height + scale * height * yAnimate);
         matrixStack.pushMatrix();
         matrixStack.translate(x + this.settings.xOffset, y + this.settings.yOffset);
         matrixStack.shiftZLayer(800);
         matrixStack.scale(scale, scale);
         // The elapsed time is scaled by cycleSpeed. A multiplier of 0.5 makes the toast's
         // own timer run at half speed, so it stays twice as long.
         long time = (long)Math.ceil((now - this.lastVisibleTime) * this.settings.cycleSpeed);
         this.toast.method_1986(((GraphicsMatrixStack)matrixStack).asVanilla(), minecraft.field_1772, time);
         this.toast.method_61989(MinecraftHelper.getToastManager(), time);
         class_368.class_369 currentVisibility = this.toast.method_61988();
         matrixStack.popMatrix();
         if (currentVisibility != this.visibility) {
            // Backdates the start by the unfinished share of the old animation; after a finished
            // slide-in the progress is 1, the start becomes now and the reverse slide runs its
            // full length.
            this.animationStartTime = now - (int)((1.0F - this.computeAnimationProgress(now)) * (float)animationDuration);
            this.visibility = currentVisibility;
            if (this.settings.playSound) {
                this.visibility.method_1988(minecraft.method_1483());
            }
         }

         // False only once the toast has left field_2210 and its closing slide has run out.
         return this.visibility == class_368.class_369.field_2210 || now - this.animationStartTime <= animationDuration;
      }
   }
}
