/*
 * Higher-level events ConnectionManager forwards to registered listeners, from errors and login to
 * UUID responses; every method defaults to a no-op.
 */
package net.selvotro.feather;

public interface ConnectionListener2 {
    default void onError(Throwable throwable) {
    }

    default void onConnected() {
    }

    default void onDisconnected(String serverName) {
    }

    default void onException(Throwable throwable) {
    }

    default void onLoginSuccess() {
    }

    default void handle(UuidBytesResponsePacket packet) {
    }

    default void handle(UuidSetResponsePacket packet) {
    }
}
