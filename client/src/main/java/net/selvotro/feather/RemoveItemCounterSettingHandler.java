/*
 * Handles REMOVE_ITEM_COUNTER_SETTING messages by removing the item counter named by the message's
 * slug, then replying with a success message.
 */
package net.selvotro.feather;

import java.util.function.Consumer;

import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;

public class RemoveItemCounterSettingHandler implements MessageHandler<SlugConfig, CallbackMessage2, CallbackMessage> {

    private static final Logger log = LoggerFactory2.createAllLevelLogger("RemoveItemCounterSettingFEListener");
    @NotNull
    private final ItemCounterModule itemCounter;

    public RemoveItemCounterSettingHandler(@NotNull ItemCounterModule itemCounter) {
        this.itemCounter = itemCounter;
    }

    @Override
    public void send(SlugConfig message, Consumer<CallbackMessage2> success, Consumer<CallbackMessage> failure) throws Exception {
        // The failure callback is never called; an exception from removeCounter propagates out of
        // send and no success reply is sent.
        itemCounter.removeCounter(message.getSlug());
        success.accept(new CallbackMessage2("success"));
    }

    @Override
    public MessageType getMessageType() {
        return MessageType.REMOVE_ITEM_COUNTER_SETTING;
    }
}
