/*
 * Sends a set of macros to the frontend by wrapping it in a MacroSet and passing it to the
 * injected MessageSender.
 */
package net.selvotro.feather;

import java.util.Set;

import net.selvotro.vendor.javax.inject.Inject;

import org.jetbrains.annotations.NotNull;

class MacroSender {
    private final MessageSender messagingHandler;

    @Inject
    MacroSender(MessageSender messagingHandler) {
        this.messagingHandler = messagingHandler;
    }

    public void sendMacros(@NotNull Set<Macro> macros) {
        this.messagingHandler.sendToFrontend(new MacroSet(macros));
    }
}
