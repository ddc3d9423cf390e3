/*
 * Defines the fog-density event. The combined invoker runs every listener registered on
 * FOG_DENSITY in turn and returns the last listener's result.
 */
package net.selvotro.feather;

import net.minecraft.class_2248;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class FogDensityHooks {
    private FogDensityHooks() {
    }

    public static final Subscribable<FogDensityListener> FOG_DENSITY = DefaultValues.create(
        FogDensityListener.class,
        listeners -> (block, initialDensity) -> {
            // With no listeners, result stays null and is returned as null. A listener that
            // returns null restarts the chain, so the next listener sees initialDensity again. For
            // example, if A returns 0.5 and B returns null, C receives initialDensity.
            @Nullable Float result = null;

            // Each listener receives the previous listener's result, or the initial density if there is none
            for (var listener : listeners) {
                result = listener.setupFogDensity(block, result == null ? initialDensity : result);
            }

            return result;
        }
    );

    @FunctionalInterface
    public interface FogDensityListener {
        @Nullable Float setupFogDensity(@NotNull class_2248 block, float initialDensity);
    }
}
