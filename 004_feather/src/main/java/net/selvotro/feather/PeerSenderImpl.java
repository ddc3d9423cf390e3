/*
 * Wraps each payload with its VoiceMode in a new AudioPacket and passes it to the injected
 * ActiveSpeakers with the target UUID; reset has no state to clear and does nothing.
 */
package net.selvotro.feather;

import java.util.UUID;

import net.selvotro.vendor.javax.inject.Inject;

import org.jetbrains.annotations.NotNull;

class PeerSenderImpl
implements PeerSender {
    @NotNull
    private final ActiveSpeakers transport;

    @Inject
    PeerSenderImpl(@NotNull ActiveSpeakers transport) {
        this.transport = transport;
    }

    @Override
    public void reset() {
    }

    @Override
    public void send(UUID targetId, byte[] data, VoiceMode mode) {
        AudioPacket packet = new AudioPacket(mode, data);
        transport.send(targetId, packet);
    }
}
