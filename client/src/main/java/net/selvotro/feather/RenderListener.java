package net.selvotro.feather;

/**
 * A callback for render events.
 */
public interface RenderListener {
    Subscribable<RenderListener> LISTENERS = EventFactory.create(
            RenderListener.class,
            listeners -> matrixStack -> {
                boolean cancelled = false;

                for (RenderListener listener : listeners) {
                    // The listener is called before the OR, so a cancelling listener never skips
                    // later listeners.
                    cancelled = listener.render(matrixStack) || cancelled;
                }

                return cancelled;
            }
    );

    /**
     * @param instance the ZLayerMatrixStack instance
     * @return the listener's result; the combined event returns true if any listener did
     */
    boolean render(ZLayerMatrixStack instance);
}
