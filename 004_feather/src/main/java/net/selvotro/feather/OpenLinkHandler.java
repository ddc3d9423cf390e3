/*
 * Handles an open-link message by parsing the payload's text into a URI, passing it to
 * Platform2.openUri and then reporting success.
 */
package net.selvotro.feather;

import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;

public class OpenLinkHandler implements MessageHandler<OpenLinkPayload, CallbackMessage, MessagePayload> {

    @Override
    public void handle(OpenLinkPayload payload, Consumer<CallbackMessage> sendCallback, Consumer<MessagePayload> sendErrorCallback) {
        // The success callback is sent even when the link was malformed and nothing opened; the
        // error callback is not used.
        openUrl(payload.getLink());
        sendCallback.accept(new CallbackMessage("success"));
    }

    private static void openUrl(@NotNull String url) {
        try {
            Platform2.openUri(new URL(url).toURI());
        } catch (MalformedURLException | URISyntaxException e) {
            // invalid links are ignored
        }
    }

    @Override
    public MessageType getMessageType() {
        return MessageType.OPEN_LINK;
    }
}
