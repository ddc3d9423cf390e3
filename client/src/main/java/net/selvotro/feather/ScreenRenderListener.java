/*
 * Provides four separate listener buses, each built by createBus. Firing a bus calls render on
 * each subscribed listener in iteration order, with the same screen and matrices.
 */
package net.selvotro.feather;

import net.minecraft.class_437;

import org.jetbrains.annotations.NotNull;

public interface ScreenRenderListener {

    Subscribable<ScreenRenderListener> beforeRender = createBus();
    Subscribable<ScreenRenderListener> afterRender = createBus();
    Subscribable<ScreenRenderListener> beforeOverlay = createBus();
    Subscribable<ScreenRenderListener> afterOverlay = createBus();

    void render(@NotNull class_437 screen, ZLayerMatrixStack matrices);

    /**
     * Each call makes a new bus, so a listener subscribed to one bus is never called by the other
     * three.
     */
    private static Subscribable<ScreenRenderListener> createBus() {
        return EventFactory.create(ScreenRenderListener.class, listeners -> (screen, matrices) -> {
            for (final ScreenRenderListener listener : listeners) {
                listener.render(screen, matrices);
            }
        });
    }
}
