/*
 * Filter chain for incoming messages: each listener receives the previous listener's result. A
 * null from any listener stops the chain and drops the message, and with no listeners the message
 * comes back unchanged.
 */
package net.selvotro.feather;

import net.minecraft.class_2561;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface MessageReceiver {

    EventHook<MessageReceiver> RECEIVE_EVENT =
            Providers.createProvider(MessageReceiver.class, listeners -> event -> {
                var current = event;
                for (MessageReceiver listener : listeners) {
                    current = listener.receiveMessage(current);
                    if (current == null)
                        return null;
                }
                return current;
            });

    @Nullable class_2561 receiveMessage(@NotNull class_2561 message);

}
