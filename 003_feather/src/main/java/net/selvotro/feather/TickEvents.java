/*
 * Defines the tick phases and four listener shapes: a plain listener, one taking a class_638
 * world, one taking a class_746 player, and one taking a float tickDelta. Each shape has a static
 * hook made by Providers.createProvider. The hook's invoker forwards its arguments unchanged to
 * every registered child, so one call reaches all listeners of that kind. Unlike the frame hooks,
 * no debug group wraps these loops.
 */
package net.selvotro.feather;

import net.minecraft.class_638;
import net.minecraft.class_746;

import org.jetbrains.annotations.NotNull;

public class TickEvents {

    /**
     * The hooks pass the phase through as given, so a listener sees both START and END unless it
     * checks the value.
     */
    public enum TickPhase {
        START,
        END
    }

    public interface TickListener {
        void tick(@NotNull TickPhase phase);
    }

    public interface WorldTickListener {
        void tick(@NotNull TickPhase phase, @NotNull class_638 world);
    }

    public interface PlayerTickListener {
        void tick(@NotNull TickPhase phase, @NotNull class_746 player);
    }

    public interface RenderTickListener {
        void tick(@NotNull TickPhase phase, float tickDelta);
    }

    /**
     * These are static but not final, and they are created when TickEvents is initialized.
     */
    public static EventHook<TickListener> tickListeners = Providers.createProvider(TickListener.class,
            children -> phase -> {
                for (TickListener callback : children)
                    callback.tick(phase);
            });

    public static EventHook<WorldTickListener> worldTickListeners = Providers.createProvider(WorldTickListener.class,
            children -> (phase, world) -> {
                for (WorldTickListener callback : children)
                    callback.tick(phase, world);
            });

    public static EventHook<PlayerTickListener> playerTickListeners = Providers.createProvider(PlayerTickListener.class,
            children -> (phase, player) -> {
                for (PlayerTickListener callback : children)
                    callback.tick(phase, player);
            });

    /**
     * tickDelta is forwarded as given; nothing here limits its range.
     */
    public static EventHook<RenderTickListener> renderTickListeners = Providers.createProvider(RenderTickListener.class,
            children -> (phase, tickDelta) -> {
                for (RenderTickListener callback : children)
                    callback.tick(phase, tickDelta);
            });
}
