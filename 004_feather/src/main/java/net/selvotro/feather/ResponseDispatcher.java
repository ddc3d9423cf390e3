/*
 * Sends handler replies and raw launcher messages. With no explicit binding, injection supplies
 * IncomingMessageHandler through @ImplementedBy.
 */
package net.selvotro.feather;

import net.selvotro.vendor.com.google.inject.ImplementedBy;

import org.jetbrains.annotations.NotNull;

@ImplementedBy(IncomingMessageHandler.class)
public interface ResponseDispatcher {

    <T extends ActionProvider, S extends ActionProvider, F extends ActionProvider> void dispatch(
            @NotNull MessageHandler<T, S, F> handler
    );

    /**
     * The plain-text overload sends the message together with the launcher type it is meant for.
     */
    void dispatch(@NotNull String message, @NotNull LauncherType launcher);
}
