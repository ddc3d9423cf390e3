package net.selvotro.feather;

import java.util.function.Consumer;

/**
 * Handles a message, reporting the outcome through
 * the success or failure consumer.
 */
public interface MessageHandler<T extends ActionProvider, S extends ActionProvider, F extends ActionProvider> {

    /**
     * This default does nothing and calls neither consumer, so a handler that overrides neither
     * this nor send never replies.
     */
    default void handle(T message, Consumer<S> success, Consumer<F> failure) throws Exception {

    }

    /**
     * The call goes to handle.
     */
    default void send(T message, Consumer<S> success, Consumer<F> failure) throws Exception {
        this.handle(message, success, failure);
    }

    /**
     * The location is dropped, and the call goes to the three-argument send.
     */
    default void handle(T message, Consumer<S> success, Consumer<F> failure, LauncherType location) throws Exception {
        this.send(message, success, failure);
    }

    /**
     * The call goes to the four-argument handle.
     */
    default void send(T message, Consumer<S> success, Consumer<F> failure, LauncherType location) throws Exception {
        this.handle(message, success, failure, location);
    }

    /**
     * @return the type of message this handler can handle
     */
    MessageType getMessageType();

}
