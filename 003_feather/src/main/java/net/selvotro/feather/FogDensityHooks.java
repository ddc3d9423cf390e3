/*
 * Exposes a chained fog density event: the combined handler passes each registered handler's
 * result on to the next one and returns the last result.
 */
package net.selvotro.feather;

import net.minecraft.class_2248;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class FogDensityHooks {
    private FogDensityHooks() {}

    @FunctionalInterface
    public interface FogDensityHandler {
        @Nullable Float setupFogDensity(@NotNull class_2248 block, final float density);
    }

    /**
     * With no handlers the loop is skipped and null is returned.
     */
    public static final EventHook<FogDensityHandler> fogDensityEvent = EventFactory.createProvider(
            FogDensityHandler.class,
            handlers -> (block, density) -> {
                Float event = null;
                for (FogDensityHandler handler : handlers) {
                    // A handler gets the previous non-null result, or the original density; a null
                    // result makes the next handler see the original density again.
                    event = handler.setupFogDensity(block, event == null ? density : event);
                }

                return event;
            }
    );
}
