/*
 * Immutable record of one motion sample: a non-negative tick count together with a position and a
 * velocity.
 */
package net.selvotro.feather;

import net.minecraft.class_243;

public record MotionSample(int elapsedTicks, class_243 position, class_243 velocity) {
   /**
    * Zero ticks is accepted. The negative-count check runs first, so a sample with both a negative
    * count and a null vector throws IllegalArgumentException, not NullPointerException.
    */
   public MotionSample(int elapsedTicks, class_243 position, class_243 velocity) {
      if (elapsedTicks < 0) {
         throw new IllegalArgumentException("elapsedTicks must be non-negative");
      } else if (position == null || velocity == null) {
         throw new NullPointerException("position and velocity");
      } else {
         this.elapsedTicks = elapsedTicks;
         this.position = position;
         this.velocity = velocity;
      }
   }

   public int getElapsedTicks() {
      return this.elapsedTicks;
   }

   public class_243 getPosition() {
      return this.position;
   }

   public class_243 getVelocity() {
      return this.velocity;
   }
}
