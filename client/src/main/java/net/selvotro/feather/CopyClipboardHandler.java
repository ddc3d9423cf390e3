/*
 * Handles copy-to-clipboard messages by placing the message text on the system clipboard and
 * replying with a "success" callback.
 */
package net.selvotro.feather;

import java.util.function.Consumer;

public class CopyClipboardHandler implements MessageHandler<CopyTextAction, CallbackMessage2, CallbackMessage> {
    public CopyClipboardHandler() {
    }

    @Override
    public void handle(CopyTextAction message, Consumer<CallbackMessage2> success, Consumer<CallbackMessage> failure) throws Exception {
        Platform2.setClipboardText(message.getText());
        // Reached only when setting the clipboard did not throw; failure is never called, and
        // exceptions propagate to the caller instead.
        success.accept(new CallbackMessage2("success"));
    }

    @Override
    public MessageType getMessageType() {
        return MessageType.COPY_CLIPBOARD;
    }
}
