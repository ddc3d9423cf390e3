package net.selvotro.feather.serverapi.messaging.messages.server;

import net.selvotro.feather.serverapi.messaging.Message;

/**
 * Opens the handshake once the server announces the channel. It has no fields.
 */
public final class C2SHandshake implements Message<Void> {
}
