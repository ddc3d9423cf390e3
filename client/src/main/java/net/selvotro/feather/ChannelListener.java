/*
 * Callbacks for voice room packets, party invites, players leaving and resets; Guice binds the
 * interface to PartyNotificationHandler by default.
 */
package net.selvotro.feather;

import java.util.UUID;

import net.selvotro.vendor.com.google.inject.ImplementedBy;

@ImplementedBy(PartyNotificationHandler.class)
public interface ChannelListener {

    void onPacket(VoiceRoom voiceRoom);

    void onMessage(PartyInvite partyInvite);

    void onPlayerLeave(UUID uuid);

    void onReset();

}
