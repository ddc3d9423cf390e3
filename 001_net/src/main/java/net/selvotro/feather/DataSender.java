/*
 * Declares a sink that sends a byte payload for a player in a given speech mode and can be
 * flushed; Guice binds it to PlaybackSpeechListener by default.
 */
package net.selvotro.feather;

import java.util.UUID;

import net.selvotro.vendor.com.google.inject.ImplementedBy;

@ImplementedBy(value = PlaybackSpeechListener.class)
public interface DataSender {
  void flush();

  void send(UUID playerId, byte[] data, VoiceProto.SpeechMode mode);
}
