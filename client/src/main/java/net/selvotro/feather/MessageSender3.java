/*
 * Each sendMessage call sends a new AutoTextMenuProvider to the frontend through the injected
 * MessageSender.
 */
package net.selvotro.feather;

import net.selvotro.vendor.javax.inject.Inject;

public class MessageSender3 {

    private final MessageSender messages;

    @Inject
    MessageSender3(MessageSender messagingHandler) {
        this.messages = messagingHandler;
    }

    public void sendMessage() {
        this.messages.sendToFrontend(new AutoTextMenuProvider());
    }
}
