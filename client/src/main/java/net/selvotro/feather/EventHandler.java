/*
 * Handles an event with non-null client preferences and reports through a completion callback.
 */
package net.selvotro.feather;

import org.jetbrains.annotations.NotNull;

public interface EventHandler {
    void handle(
        @NotNull Preferences clientOptions,
        ResultCallback onComplete
    );
}
