/*
 * Contract for sending a voice payload to a peer by UUID; Guice binds PeerSenderImpl by default.
 */
package net.selvotro.feather;

import java.util.UUID;

import net.selvotro.vendor.com.google.inject.ImplementedBy;

@ImplementedBy(PeerSenderImpl.class)
public interface PeerSender {
    void reset();
    void send(UUID targetId, byte[] data, VoiceMode mode);
}
