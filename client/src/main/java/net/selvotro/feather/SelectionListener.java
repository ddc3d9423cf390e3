/*
 * Declares a selection callback and a shared event whose invoker forwards each non-null selection
 * string to every subscribed listener in turn.
 */
package net.selvotro.feather;

import org.jetbrains.annotations.NotNull;

public interface SelectionListener {

    Subscribable<SelectionListener> SELECTION_EVENT = EventFactory.create(SelectionListener.class, listeners -> (selection) -> {
        for (SelectionListener listener : listeners) {
            listener.select(selection);
        }
    });

    void select(@NotNull String pTile);
}
