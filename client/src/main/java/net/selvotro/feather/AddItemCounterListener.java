package net.selvotro.feather;

import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;

/**
 * Adds an item counter for the slug the frontend sends and answers with the new counter's colour
 * and split state.
 */
public class AddItemCounterListener implements MessageHandler<AddItemCounterSetting, ColorCallbackEvent, CallbackMessage> {

    @NotNull
    private final ItemCounterModule itemCounter;

    public AddItemCounterListener(@NotNull ItemCounterModule itemCounter) {
        this.itemCounter = itemCounter;
    }

    @Override
    public void handle(AddItemCounterSetting message, Consumer<ColorCallbackEvent> success, Consumer<CallbackMessage> failure) {
        ColorEntry settings = this.itemCounter.addCounter(message.getSlug());
        success.accept(new ColorCallbackEvent(settings));
    }

    @Override
    public MessageType getMessageType() {
        return MessageType.ADD_ITEM_COUNTER_SETTING;
    }
}
