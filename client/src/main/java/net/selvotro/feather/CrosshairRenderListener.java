/*
 * Combines crosshair listeners so that each registered listener receives the same x, y, width and
 * height in turn.
 */
package net.selvotro.feather;

public interface CrosshairRenderListener {

    EventHook<CrosshairRenderListener> crosshairRenderEvent = Providers.createProvider(CrosshairRenderListener.class, listeners -> (x, y, width, height) -> {
        for (CrosshairRenderListener listener : listeners) {
            listener.renderCrosshair(x, y, width, height);
        }
    });

    void renderCrosshair(float x, float y, float width, float height);

}
