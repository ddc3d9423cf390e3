package net.selvotro.feather;

import net.minecraft.class_2561;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface MessageFilter {

    /**
     * Handles a received message.
     *
     * @param message The message that has been received
     * @return The filtered message or null if the message should be cancelled
     */
    @Nullable
    class_2561 receiveMessage(@NotNull class_2561 message);

    /**
     * Filters run in provider order, each receiving the previous output. The first null cancels
     * the message, and later filters are skipped.
     */
    CachedProvider<MessageFilter> FILTER_CHAIN = DefaultValues.create(MessageFilter.class, filters -> message -> {
        class_2561 current = message;
        for (MessageFilter filter : filters) {
            current = filter.receiveMessage(current);
            if (current == null) {
                return null;
            }
        }
        return current;
    });

}
