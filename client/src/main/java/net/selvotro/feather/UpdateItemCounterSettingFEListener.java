/*
 * Handles UPDATE_ITEM_COUNTER_SETTING messages by passing the slug, color and split flag to
 * ItemCounterModule.updateCounter. It then reports the outcome through exactly one of the two
 * callbacks.
 */
package net.selvotro.feather;

import java.util.function.Consumer;

import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;

public class UpdateItemCounterSettingFEListener implements MessageHandler<ChannelEntry, CallbackMessage2, CallbackMessage> {
    private static final Logger LOG = LoggerFactory2.createAllLevelLogger("UpdateItemCounterSettingFEListener");

    @NotNull
    private final ItemCounterModule itemCounter;


    public UpdateItemCounterSettingFEListener(@NotNull ItemCounterModule itemCounter) {
        this.itemCounter = itemCounter;
    }

    @Override
    public void handle(ChannelEntry message, Consumer<CallbackMessage2> success, Consumer<CallbackMessage> failure) throws Exception {
        boolean updated = this.itemCounter.updateCounter(message.getSlug(), message.getColor(), message.isSplit());
        // A false result sends only the failure callback, with a fixed message. The return stops
        // success from firing as well.
        if (!updated) {
            failure.accept(new CallbackMessage("Counter not found!"));
            return;
        }
        // The success payload is always the fixed string "success".
        success.accept(new CallbackMessage2("success"));
    }

    @Override
    public net.selvotro.feather.MessageType getMessageType() {
        return MessageType.UPDATE_ITEM_COUNTER_SETTING;
    }
}
