/*
 * Callbacks for connection events and two packet types; each method has an empty default body, so
 * implementers override only the events they handle.
 */
package net.selvotro.feather;

public interface ConnectionListener2 {

    default void onError(Throwable throwable) {

    }

    default void onConnected() {

    }

    default void onDisconnected(String possibleReason) {

    }

    default void onConnectFailed(Throwable throwable) {

    }

    default void onClosed() {

    }

    default void onPacket(UuidBytesPacket packet) {

    }

    default void onPacket(UuidSetPacket packet) {

    }
}
