package net.selvotro.feather;

import org.jetbrains.annotations.NotNull;

/**
 * Receives an already decoded message along with the listener tied to its payload.
 */
public interface PacketHandler {
  /**
   * Handles a decoded custom payload message.
   *
   * @param message the decoded message
   * @param listener {@link PayloadListener} for the payload
   */
  void handle(@NotNull HttpMessage message, PayloadListener listener);
}
