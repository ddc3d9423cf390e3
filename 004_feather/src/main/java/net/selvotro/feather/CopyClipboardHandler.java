/*
 * Handles a copy-to-clipboard message by writing its text to the clipboard through Platform2, then
 * reports success; onError is never called here.
 */
package net.selvotro.feather;

import java.util.function.Consumer;

public class CopyClipboardHandler implements MessageHandler<CopyClipboardMessage, CallbackMessage, MessagePayload> {

    @Override
    public void handle(
            CopyClipboardMessage message,
            Consumer<CallbackMessage> onSuccess,
            Consumer<MessagePayload> onError
    ) {
        Platform2.setClipboardText(message.getText());
        onSuccess.accept(new CallbackMessage("success"));
    }

    @Override
    public MessageType getMessageType() {
        return MessageType.COPY_CLIPBOARD;
    }
}
