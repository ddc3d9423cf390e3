/*
 * Callbacks for handshake completion, each incoming text message, and disconnection.
 */
package net.selvotro.feather;

public interface ChatServerListener {

  void onHandshakeComplete();

  void onMessage(String message);

  void onDisconnect();
}
