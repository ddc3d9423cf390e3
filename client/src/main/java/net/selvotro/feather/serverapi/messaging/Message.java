package net.selvotro.feather.serverapi.messaging;

/**
 * A message of the server API. On the wire it is its id (see {@link MessageEncoder} and
 * {@link MessageDecoder}) followed by the fields that {@link #write} writes.
 *
 * @param <H> the handler on the side that receives the message
 */
public interface Message<H> {

    /**
     * Writes the fields that follow the message id. A message without fields writes nothing.
     */
    default void write(SimpleMessageBuffer buffer) {
    }

    /**
     * Calls the handler method for this message. Messages that only this side sends have no
     * handler here.
     */
    default void handle(H handler) {
        throw new UnsupportedOperationException(this.getClass().getSimpleName() + " is not handled on this side");
    }
}
