/*
 * An implementation receives an HTTP request and answers through the supplied callback.
 */
package net.selvotro.feather;

import org.jetbrains.annotations.NotNull;

public interface PacketHandler {
    void handle(@NotNull HttpRequest request, ResponseCallback callback);
}
