/*
 * Receives connection lifecycle events and decoded packets; every method defaults to a no-op, so
 * implementers override only what they need.
 */
package net.selvotro.feather;

public interface ConnectionCallbacks {
    default void onRegistered() {
    }

    default void onUnregistered() {
    }

    default void onConnected() {
    }

    default void onInactive() {
    }

    default void onException(Throwable throwable) {
    }

    default void handle(StringPacket packet) {
    }

    default void handle(EmptyPacket packet) {
    }

    default void handle(IntPacket packet) {
    }

    default void handle(UuidBytesResponsePacket packet) {
    }

    default void handle(UuidSetResponsePacket packet) {
    }
}
