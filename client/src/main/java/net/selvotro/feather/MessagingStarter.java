/*
 * Injected helper whose sendHello passes a new OpenCosmeticsHandler to
 * MessageSender.sendToFrontend.
 */
package net.selvotro.feather;

import net.selvotro.vendor.javax.inject.Inject;

class MessagingStarter {

    private final MessageSender messagingHandler;

    @Inject
    MessagingStarter(MessageSender messagingHandler) {
        this.messagingHandler = messagingHandler;
    }

    public void sendHello() {
        this.messagingHandler.sendToFrontend(new OpenCosmeticsHandler());
    }
}
