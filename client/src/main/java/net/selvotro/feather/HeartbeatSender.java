/*
 * Sends an OpenCosmeticsMessage to the frontend through the injected MessageSender each time
 * sendHeartbeat is called.
 */
package net.selvotro.feather;

import net.selvotro.vendor.javax.inject.Inject;

class HeartbeatSender {

    private final MessageSender network;

    @Inject
    HeartbeatSender(MessageSender network) {
        this.network = network;
    }

    public void sendHeartbeat() {
        this.network.sendToFrontend(new OpenCosmeticsMessage());
    }
}
