package net.selvotro.feather;

import java.util.function.Consumer;

/**
 * Handles a message, reporting the outcome through
 * the success or failure consumer.
 */
public interface MessageHandler<T extends ActionProvider, S extends ActionProvider, F extends ActionProvider> {

    /**
     * This default does nothing and calls neither consumer, so a handler that does not override it
     * never replies.
     */
    default void send(T message, Consumer<S> success, Consumer<F> failure) throws Exception {

    }

    /**
     * The location is dropped, and the call goes to the three-argument send.
     */
    default void send(T message, Consumer<S> success, Consumer<F> failure, LauncherType location) throws Exception {
        this.send(message, success, failure);
    }

    /**
     * @return the type of message this handler can handle
     */
    MessageType getMessageType();

}
