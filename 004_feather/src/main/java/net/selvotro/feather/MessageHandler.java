package net.selvotro.feather;

import java.io.IOException;
import java.util.function.Consumer;

/**
 * A handler for a specific {@link MessageType}.
 *
 * @param <T> The config entry type
 */
public interface MessageHandler<T extends ConfigEntry, S extends ConfigEntry, F extends ConfigEntry> {

    /**
     * Handles a message.
     *
     * @param message   The message
     * @param onSuccess The callback called with the success data
     * @param onFailure The callback called with the failure data
     * @throws IOException If an I/O error occurs
     */
    void handle(T message, Consumer<S> onSuccess, Consumer<F> onFailure) throws IOException;

    /**
     * Gets the message type this handler handles.
     *
     * @return The type of the message
     */
    MessageType getMessageType();

}
