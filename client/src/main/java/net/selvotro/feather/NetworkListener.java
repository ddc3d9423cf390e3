/*
 * Callbacks that NetworkHandler invokes for channel lifecycle events and for each packet type.
 * Every method is an empty default, so an implementation overrides only the events it cares about.
 */
package net.selvotro.feather;

public interface NetworkListener {

  default void onChannelRegistered() {
  }

  default void onChannelUnregistered() {
  }

  default void onChannelActive() {
  }

  default void onChannelInactive() {
  }

  default void onExceptionCaught(Throwable throwable) {
  }

  default void handle(NamePacket packet) {
  }

  default void handle(EmptyPacket packet) {
  }

  default void handle(IntPacket packet) {
  }

  default void handle(BytesPacket packet) {
  }

  default void handle(UuidSetPacket2 packet) {
  }
}
