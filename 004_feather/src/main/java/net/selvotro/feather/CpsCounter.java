/*
 * Counts left and right mouse clicks over a rolling one-second window and reports changes once per
 * client tick. The constructor subscribes to client ticks and mouse input. Each press of button 0
 * or 1 lands in that button's ClickWindow. At the end of each tick, notifyChanges asks both
 * windows for the change since their last report and calls the listener if either moved. Both
 * paths do nothing while the owning module is not loaded.
 */
package net.selvotro.feather;

import java.util.Arrays;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CpsCounter {
   private static final int WINDOW_SIZE = 20;
   private static final long WINDOW_MS = 50L;
   private static final double MIN_DELTA = 0.01D;
   private static final int LEFT_BUTTON = 0;
   private static final int RIGHT_BUTTON = 1;
   private final CpsCounter.CpsListener listener;
   private final CpsCounter.ClickWindow leftClicks = new CpsCounter.ClickWindow();
   private final CpsCounter.ClickWindow rightClicks = new CpsCounter.ClickWindow();
   private final ToggleableModule<?> owner;

   public CpsCounter(@NotNull ToggleableModule<?> owner) {
      this(owner, null);
   }

   public CpsCounter(@NotNull ToggleableModule<?> owner, @Nullable CpsCounter.CpsListener listener) {
      this.owner = Objects.requireNonNull(owner);
      this.listener = listener;
      this.registerListeners();
   }

   private void registerListeners() {
      TickEvents.clientTicks.create(this::onClientTick);
      InputEvents.MOUSE_INPUT_EVENT.create(this::onMouseClick);
   }

   private void onClientTick(TickEvents.TickPhase phase) {
      if (this.owner.isLoaded() && phase == TickEvents.TickPhase.END) {
         this.notifyChanges();
      }

   }

   private void onMouseClick(int button, int action, int modifiers) {
      // Only non-zero actions count, and buttons other than 0 and 1 are ignored.
      if (this.owner.isLoaded() && action != 0) {
         if (button == 0) {
            this.leftClicks.recordClick();
         } else if (button == 1) {
            this.rightClicks.recordClick();
         }

      }
   }

   /**
    * Both windows are consumed on every call, even with no listener, so their reported baselines
    * keep following the counts.
    */
   private void notifyChanges() {
      double leftDelta = this.leftClicks.consumeDelta();
      double rightDelta = this.rightClicks.consumeDelta();
      if ((leftDelta != 0.0D || rightDelta != 0.0D) && this.listener != null) {
         this.listener.onCpsUpdate(leftDelta, rightDelta);
      }

   }

   public double getLeftCps() {
      return this.leftClicks.getCount();
   }

   public double getRightCps() {
      return this.rightClicks.getCount();
   }

   // Counts clicks over the last second in 20 buckets of 50 ms each
   static final class ClickWindow {
      private final int[] buckets = new int[20];
      private int bucketIndex;
      private int clickCount;
      private long lastTime = Platform2.millis();
      /**
       * Count last returned by consumeDelta, used as the baseline for the next delta.
       */
      private double lastReported;

      void recordClick() {
         this.advanceWindow();
         this.buckets[this.bucketIndex]++;
         this.clickCount++;
      }

      double getCount() {
         this.advanceWindow();
         return this.clickCount;
      }

      /**
       * Returns the current count minus the last reported one, and moves the baseline only when
       * they differ by more than 0.01. Counts are whole numbers, so any real change passes.
       * Example: with 3 reported and 5 now, it returns 2 and stores 5, and a second call with no
       * new clicks returns 0.
       */
      double consumeDelta() {
         this.advanceWindow();
         double current = this.clickCount;
         if (current != this.lastReported) {
            double delta = current - this.lastReported;
            if (Math.abs(delta) > 0.01D) {
               this.lastReported = current;
               return delta;
            }
         }

         return 0.0D;
      }

      /**
       * Moves the ring one bucket for each full 50 ms that passed, subtracting the expiring bucket
       * from clickCount before clearing it. A gap of 20 or more steps, one second, wipes
       * everything. Example: lastTime 1000 and now 1130 give 2 steps and a new lastTime of 1100,
       * so the leftover 30 ms counts toward the next step.
       */
      private void advanceWindow() {
         long now = Platform2.millis();
         long elapsed = now - this.lastTime;
         if (elapsed >= 50L) {
            int steps = (int)(elapsed / 50L);
            if (steps >= 20) {
               Arrays.fill(this.buckets, 0);
               this.clickCount = 0;
               this.bucketIndex = 0;
            } else {
               for(int i = 0; i < steps; ++i) {
                  this.bucketIndex = (this.bucketIndex + 1) % 20;
                  this.clickCount -= this.buckets[this.bucketIndex];
                  this.buckets[this.bucketIndex] = 0;
               }
            }

            this.lastTime = now - elapsed % 50L;
         }
      }
   }

   @FunctionalInterface
   public interface CpsListener {
      void onCpsUpdate(double leftDelta, double rightDelta);
   }
}
