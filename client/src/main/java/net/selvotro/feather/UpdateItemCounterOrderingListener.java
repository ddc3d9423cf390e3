/*
 * Handles UPDATE_ITEM_COUNTER_ORDERING messages by passing the message's ordering to the item
 * counter module and then reporting success.
 */
package net.selvotro.feather;

import java.util.function.Consumer;

import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;

public class UpdateItemCounterOrderingListener implements MessageHandler<ItemCounterOrdering, CallbackMessage2, CallbackMessage> {
    private static final Logger LOGGER = LoggerFactory2.createAllLevelLogger("UpdateItemCounterOrderingFEListener");

    @NotNull
    private final ItemCounterModule itemCounter;

    public UpdateItemCounterOrderingListener(@NotNull ItemCounterModule itemCounter) {
        this.itemCounter = itemCounter;
    }

    @Override
    public void send(ItemCounterOrdering message, Consumer<CallbackMessage2> success, Consumer<CallbackMessage> failure) throws Exception {
        // If reorderCounters throws, the exception leaves send before success is called; failure
        // is never invoked here.
        this.itemCounter.reorderCounters(message.getOrdering());
        success.accept(new CallbackMessage2("success"));
    }

    @Override
    public MessageType getMessageType() {
        return MessageType.UPDATE_ITEM_COUNTER_ORDERING;
    }
}
