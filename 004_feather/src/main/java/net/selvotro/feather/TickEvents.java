/*
 * Defines four tick event channels, for client, world, player and frame ticks. Each is a
 * CachedProvider built by DefaultValues.create from a listener type and a function that merges the
 * subscribers into one listener. The merged listener calls every subscriber in turn with the same
 * phase and argument, so one dispatch reaches all of them. CpsCounter subscribes by passing a
 * method reference to create on clientTicks.
 */
package net.selvotro.feather;

import net.minecraft.class_638;
import net.minecraft.class_746;

import org.jetbrains.annotations.NotNull;

public class TickEvents {
   /**
    * An exception from one subscriber ends the loop, so the subscribers after it miss that event.
    */
   public static CachedProvider<TickEvents.ClientTickListener> clientTicks = DefaultValues.create(TickEvents.ClientTickListener.class, (subscribers) -> {
      return (event) -> {
         for (TickEvents.ClientTickListener subscriber : subscribers) {
            subscriber.tick(event);
         }

      };
   });
   public static CachedProvider<TickEvents.WorldTickListener> worldTicks = DefaultValues.create(TickEvents.WorldTickListener.class, (subscribers) -> {
      return (event, world) -> {
         for (TickEvents.WorldTickListener subscriber : subscribers) {
            subscriber.tick(event, world);
         }

      };
   });
   public static CachedProvider<TickEvents.PlayerTickListener> playerTicks = DefaultValues.create(TickEvents.PlayerTickListener.class, (subscribers) -> {
      return (event, player) -> {
         for (TickEvents.PlayerTickListener subscriber : subscribers) {
            subscriber.tick(event, player);
         }

      };
   });
   public static CachedProvider<TickEvents.FrameTickListener> frameTicks = DefaultValues.create(TickEvents.FrameTickListener.class, (subscribers) -> {
      return (event, tickCounter) -> {
         for (TickEvents.FrameTickListener subscriber : subscribers) {
            subscriber.tick(event, tickCounter);
         }

      };
   });

   public interface FrameTickListener {
      void tick(@NotNull TickEvents.TickPhase phase, float tickCounter);
   }

   public interface PlayerTickListener {
      void tick(@NotNull TickEvents.TickPhase phase, @NotNull class_746 player);
   }

   public interface WorldTickListener {
      void tick(@NotNull TickEvents.TickPhase phase, @NotNull class_638 world);
   }

   public interface ClientTickListener {
      void tick(@NotNull TickEvents.TickPhase phase);
   }

   /**
    * Each tick arrives with a phase so listeners can act on one side only, as CpsCounter does with
    * END.
    */
   public static enum TickPhase {
      START,
      END
   }
}
