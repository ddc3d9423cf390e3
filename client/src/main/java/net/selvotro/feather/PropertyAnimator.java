/*
 * Plays one animated property for an element by sampling precomputed values over time. The
 * constructor turns the delay and duration into nanoseconds and fills a table of coerced values at
 * 240 samples per second, capped at 1024 intervals. update maps a clock time to an iteration and
 * progress and sets currentValue, or null when the fill mode supplies no value, and marks finished
 * once all iterations have elapsed. computeEasedProgress separately reports eased progress through
 * the first iteration only.
 */
package net.selvotro.feather;

import java.util.Optional;

import org.jetbrains.annotations.Nullable;

final class PropertyAnimator {
   static final int SAMPLES_PER_SECOND = 240;
   static final int MAX_SAMPLES = 1024;
   final PropertyKey<Object> property;
   @Nullable
   final KeyframeAnimation source;
   private final Optional<?>[] samples;
   private final long startNanos;
   private final long delayNanos;
   private final long durationNanos;
   private final float iterationCount;
   private final PlayMode direction;
   private final FillMode fillMode;
   @Nullable
   Object lastValue;
   @Nullable
   Object lastResult;
   float speed = 1.0F;
   @Nullable
   private final Easing2 easing;
   @Nullable
   Optional<?> currentValue;
   boolean finished;

   PropertyAnimator(Element2 owner, PropertyKey<?> property, PropertyAnimator.ValueFunction values, @Nullable KeyframeAnimation source, @Nullable Easing2 easing, float durationSec, float delaySec, float iterationCount, PlayMode direction, FillMode fillMode, long startNanos) {
      this.property = (PropertyKey<Object>) property;
      this.source = source;
      this.easing = easing;
      this.startNanos = startNanos;
      this.delayNanos = (long)(delaySec * 1.0E9);
      this.durationNanos = Math.max(0L, (long)(durationSec * 1.0E9));
      this.iterationCount = Math.max(0.0F, iterationCount);
      this.direction = direction;
      this.fillMode = fillMode;
      this.samples = buildSamples(owner, this.property, values, durationSec);
   }

   private static Optional<?>[] buildSamples(Element2 owner, PropertyKey<Object> property, PropertyAnimator.ValueFunction values, float durationSec) {
      // Intervals grow with duration but stay within 1 to 1024: 0.5 s gives 120 intervals, 10 s
      // gives 2400 capped to 1024, and 0 s gives 1, so the table always holds at least the start
      // and end values.
      int intervals = (int)Math.ceil(Math.max(0.0F, durationSec) * 240.0F);
      intervals = Math.max(1, Math.min(1024, intervals));
      Optional<?>[] samples = new Optional[intervals + 1];
      Object previous = null;

      for(int ind = 0; ind <= intervals; ++ind) {
         // valueAt must not return null, since the value is wrapped with Optional.of.
         Object value = values.valueAt((float)ind / (float)intervals);
         // Reuse the previous sample when the value did not change
         if (previous != null && Interpolator.sameValue(previous, value)) {
            // When Interpolator.sameValue matches the previous raw value, the already coerced
            // Optional is reused, so long flat stretches cost no extra coerce calls.
            samples[ind] = samples[ind - 1];
         } else {
            samples[ind] = owner.coerce(property, Optional.of(value));
         }

         previous = value;
      }

      return samples;
   }

   void update(long now) {
      long local = now - this.startNanos - this.delayNanos;
      if (local < 0L) {
         // Before the delay ends, backwards fill shows the start of iteration 0, which is the last
         // sample when the direction is REVERSE or ALTERNATE_REVERSE.
         this.currentValue = this.fillMode.fillsBackwards() ? this.sampleAt(0L, 0.0F) : null;
      } else {
         // A zero duration gives infinite elapsed iterations, so the animation finishes on its
         // first update after the delay.
         double elapsedIterations = this.durationNanos == 0L ? 1.0D / 0.0 : (double)local / (double)this.durationNanos;
         if (elapsedIterations >= (double)this.iterationCount) {
            this.finished = true;
            this.currentValue = this.fillMode.fillsForwards() ? this.sampleFinalProgress() : null;
         } else {
            long iteration = (long)elapsedIterations;
            // Example with 1 s duration, 2.5 iterations and ALTERNATE: at 1.3 s the elapsed count
            // is 1.3, so iteration 1 is reversed, progress 0.3 becomes 0.7, and sample round(0.7 ×
            // 240) = 168 is used.
            this.currentValue = this.sampleAt(iteration, (float)(elapsedIterations - (double)iteration));
         }

      }
   }

   private Optional<?> sampleFinalProgress() {
      float count = this.iterationCount;
      if (count == 0.0F) {
         return this.sampleAt(0L, 0.0F);
      } else {
         // The end state matches where the last iteration stopped: 2.5 iterations gives iteration
         // 2 at progress 0.5, while 3 gives iteration 2 at progress 1.0, so direction parity
         // follows the last iteration played.
         long whole = (long)Math.floor((double)count);
         float fraction = count - (float)whole;
         return fraction == 0.0F ? this.sampleAt(whole - 1L, 1.0F) : this.sampleAt(whole, fraction);
      }
   }

   private Optional<?> sampleAt(long iteration, float progress) {
      boolean reversed;
      switch(this.direction) {
      case REVERSE:
         reversed = true;
         break;
      case ALTERNATE:
         reversed = (iteration & 1L) == 1L;
         break;
      case ALTERNATE_REVERSE:
         reversed = (iteration & 1L) == 0L;
         break;
      default:
         reversed = false;
      }

      if (reversed) {
         progress = 1.0F - progress;
      }

      int last = this.samples.length - 1;
      // Progress is rounded to the nearest precomputed sample and clamped to the table bounds.
      int index = Math.round(progress * (float)last);
      return this.samples[Math.max(0, Math.min(last, index))];
   }

   float computeEasedProgress(long now) {
      if (this.durationNanos == 0L) {
         return 1.0F;
      } else {
         // Measured from start plus delay over one duration and clamped to 0..1; iteration count
         // and direction are ignored here.
         float linear = (float)((double)(now - this.startNanos - this.delayNanos) / (double)this.durationNanos);
         linear = Math.max(0.0F, Math.min(1.0F, linear));
         return this.easing == null ? linear : this.easing.ease(linear);
      }
   }

   @FunctionalInterface
   interface ValueFunction {
      Object valueAt(float progress);
   }
}
