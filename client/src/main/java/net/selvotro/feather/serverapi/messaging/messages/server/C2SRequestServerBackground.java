package net.selvotro.feather.serverapi.messaging.messages.server;

import net.selvotro.feather.serverapi.messaging.Message;

/**
 * Asks for the server's background image. It has no fields.
 */
public final class C2SRequestServerBackground implements Message<Void> {
}
