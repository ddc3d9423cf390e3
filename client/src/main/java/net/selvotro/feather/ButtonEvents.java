/*
 * Defines a button-select hook whose combined handler passes the button id to every registered
 * handler in turn.
 */
package net.selvotro.feather;

import org.jetbrains.annotations.NotNull;

public interface ButtonEvents {
    EventHook<ButtonEvents> SELECT = Providers.createProvider(ButtonEvents.class, handlers -> id -> {
       for (ButtonEvents handler : handlers) {
           handler.select(id);
       }
    });

    void select(@NotNull String buttonId);
}
