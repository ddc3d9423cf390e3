package net.selvotro.feather;

/**
 * Lets features draw over the crosshair. Every listener gets the same bounds, on the crosshair's
 * matrix stack.
 */
public interface CrosshairListener {

    Subscribable<CrosshairListener> CROSSHAIR_EVENT = EventFactory.create(CrosshairListener.class, listeners -> (matrixStack, x, y, width, height) -> {
        for (CrosshairListener listener : listeners) {
            listener.renderCrosshair(matrixStack, x, y, width, height);
        }
    });

    void renderCrosshair(ZLayerMatrixStack matrixStack, float x, float y, float width, float height);
}
