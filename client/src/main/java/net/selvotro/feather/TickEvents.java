/*
 * Declares four tick events, for a general tick, the world, the player and rendering, each built
 * by EventFactory from a listener interface and an invoker. Every invoker calls each registered
 * listener in the order the listener array gives them, passing along the phase and its argument.
 * Listeners subscribe through the Subscribable fields.
 */
package net.selvotro.feather;

import net.minecraft.class_638;
import net.minecraft.class_746;

import org.jetbrains.annotations.NotNull;

public class TickEvents {

    /**
     * The invoker receives the current listener array and returns a single listener that fans the
     * call out to all of them.
     */
    public static Subscribable<TickListener> TICK_LISTENERS = EventFactory.create(TickListener.class, listeners -> phase -> {
        for (TickListener listener : listeners) {
            listener.tick(phase);
        }
    });

    public static Subscribable<WorldTickListener> WORLD_TICK_LISTENERS = EventFactory.create(WorldTickListener.class, listeners -> (phase, level) -> {
        for (WorldTickListener listener : listeners) {
            listener.tick(phase, level);
        }
    });

    public static Subscribable<PlayerTickListener> PLAYER_TICK_LISTENERS = EventFactory.create(PlayerTickListener.class, listeners -> (phase, player) -> {
        for (PlayerTickListener listener : listeners) {
            listener.tick(phase, player);
        }
    });

    /**
     * partialTick is forwarded unchanged to each render listener.
     */
    public static Subscribable<RenderTickListener> RENDER_TICK_LISTENERS = EventFactory.create(RenderTickListener.class, listeners -> (phase, partialTick) -> {
        for (RenderTickListener listener : listeners) {
            listener.tick(phase, partialTick);
        }
    });

    /**
     * Each tick is reported twice, once with START and once with END, so listeners can act before
     * or after the tick's work.
     */
    public enum Phase {
        START,
        END
    }

    public interface TickListener {
        void tick(@NotNull Phase phase);
    }

    public interface WorldTickListener {
        void tick(@NotNull Phase phase, @NotNull class_638 level);
    }

    public interface PlayerTickListener {
        void tick(@NotNull Phase phase, @NotNull class_746 player);
    }

    public interface RenderTickListener {
        void tick(@NotNull Phase phase, float partialTick);
    }

}
