/*
 * Singleton that wraps the injected MessageSender; each method builds exactly one message from its
 * arguments and sends it with sendToFrontend. The method names do not name the message:
 * sendPresence sends ResourcePacksAction and sendSync sends OpenShaderPacksPacket.
 */
package net.selvotro.feather;

import java.util.List;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;

@Singleton
public class ServerMessenger {

    private final MessageSender network;

    @Inject
    ServerMessenger(MessageSender network) {
        this.network = network;
    }

    public void sendPresence() {
        this.network.sendToFrontend(new ResourcePacksAction());
    }

    public void sendSync() {
        this.network.sendToFrontend(new OpenShaderPacksPacket());
    }

    public void sendPair(String first, String second) {
        this.network.sendToFrontend(new MinecraftVersionInfoMessage(first, second));
    }

    public void sendList(List<String> hashes) {
        this.network.sendToFrontend(new ResourcePackHashesPacket(hashes));
    }

    public void sendBatch(List<String> hashes) {
        this.network.sendToFrontend(new ShaderPackHashesPacket(hashes));
    }
}
