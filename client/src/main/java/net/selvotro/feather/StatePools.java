package net.selvotro.feather;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

import org.jetbrains.annotations.Nullable;

/**
 * Pools of reusable instances. Each pool hands its stored instances out again from the start
 * whenever the generation counter has advanced since its last use.
 */
public final class StatePools {

    /** Upper bound per pool. */
    private static final int MAX_STATES = 4096;

    /**
     * Weakly held, so pools that are no longer referenced drop out. clearAll reaches only live
     * pools.
     */
    private static final Set<StatePool<?>> POOLS = Collections.newSetFromMap(new WeakHashMap<>());

    private static boolean active;

    /**
     * Incremented on every {@link FrameRenderCallback#startEvent}.
     */
    static int generation;

    private StatePools() {
    }

    static {
        // One step per frame start. Each pool rewinds on its next next() call after that.
        FrameRenderCallback.startEvent.subscribe(() -> generation++);
    }

    /** Enables pooling until {@link #deactivate()} is called. */
    public static void activate() {
        active = true;
    }

    /** Ends the pooling scope of {@link #activate()}. */
    public static void deactivate() {
        active = false;
    }

    /** Whether pooled instances can be handed out. */
    public static boolean isActive() {
        // Also requires the render thread, because pools and the generation counter have no
        // synchronization.
        return active && RenderMatrices.isOnRenderThread();
    }

    public static void clearAll() {
        for (StatePool<?> pool : POOLS) {
            pool.clear();
        }
    }

    public static <S> StatePool<S> create() {
        StatePool<S> pool = new StatePool<>();
        POOLS.add(pool);
        return pool;
    }

    public static final class StatePool<S> {

        private final ArrayList<S> states = new ArrayList<>();
        private int cursor;
        /**
         * -1 differs from the starting global generation, so the first next() rewinds.
         */
        private int generation = -1;

        /**
         * Returns the next stored instance of the current generation, or {@code null} when the caller has to
         * allocate; the caller {@linkplain #add(Object) registers} it so it can be reused next time.
         */
        public @Nullable S next() {
            if (generation != StatePools.generation) {
                generation = StatePools.generation;
                cursor = 0;
            }
            // Null once every stored instance has been handed out this generation. The caller then
            // allocates and calls add.
            return cursor < states.size() ? states.get(cursor++) : null;
        }

        public void add(S state) {
            // Beyond 4096 the instance is not kept and the cursor stays put, so next() keeps
            // returning null.
            if (states.size() < MAX_STATES) {
                states.add(state);
                // Moves past the new instance so it isn't handed out again in the same generation.
                cursor++;
            }
        }

        void clear() {
            // The generation is kept, so the pool stays empty until new instances are added.
            states.clear();
            cursor = 0;
        }
    }
}
