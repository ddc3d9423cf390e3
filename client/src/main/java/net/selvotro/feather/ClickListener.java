/*
 * Declares a cancellable click callback; EVENT merges the listeners into one that calls each in
 * order and returns true at the first cancel.
 */
package net.selvotro.feather;

public interface ClickListener {

    Subscribable<ClickListener> EVENT = EventFactory.create(
        ClickListener.class,
        listeners -> clickInfo -> {
            for (ClickListener listener : listeners) {
                boolean cancel = listener.click(clickInfo);
                if (cancel)
                    return true;
            }

            return false;
        }
    );

    boolean click(MouseClickInfo info);

}
