/*
 * Defines an event whose listeners run one after another, each receiving the message returned by
 * the previous one, so any listener can rewrite or drop a message.
 */
package net.selvotro.feather;

import net.minecraft.class_2561;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface MessageListener {

    Subscribable<MessageListener> RECEIVE_MESSAGE_EVENT = EventFactory.create(MessageListener.class,
            listeners -> message -> {
                for (MessageListener listener : listeners) {
                    message = listener.receiveMessage(message);
                    // A null from any listener drops the message: later listeners are skipped and
                    // the combined event returns null.
                    if (message == null) return null;
                }
                return message;
            });

    @Nullable
    class_2561 receiveMessage(@NotNull class_2561 message);
}
