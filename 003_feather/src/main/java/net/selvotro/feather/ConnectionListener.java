/*
 * Callbacks that NetworkClient fires for connection events and incoming packets. Each defaults to
 * a no-op, so implementers override only what they need.
 */
package net.selvotro.feather;

public interface ConnectionListener {

    default void onConnectionError(Throwable error) {

    }

    default void onDisconnected() {

    }

    default void onSessionEnded(String sessionId) {

    }

    default void onException(Throwable exception) {

    }

    default void onAuthenticated() {

    }

    default void onIncomingPacket(BytesPacket packet) {

    }

    default void onControlPacket(UuidSetPacket2 packet) {

    }
}
