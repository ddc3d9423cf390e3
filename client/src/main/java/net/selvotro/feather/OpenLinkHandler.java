/*
 * Opens a link from an open-link message by parsing it as a URL, converting it to a URI and
 * passing it to Platform2.openUri, then answers the caller with a "success" callback message.
 */
package net.selvotro.feather;

import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;

public class OpenLinkHandler implements MessageHandler<OpenLinkMessage, CallbackMessage2, CallbackMessage> {
    @Override
    public void handle(OpenLinkMessage message, Consumer<CallbackMessage2> success, Consumer<CallbackMessage> failure) throws Exception {
        openInBrowser(message.getLink());
        // Reached only when openInBrowser returned without throwing; this method never calls the
        // failure consumer itself, so an invalid link leaves handle by exception.
        success.accept(new CallbackMessage2("success"));
    }

    private static void openInBrowser(@NotNull String link) {
        // Malformed links and URLs that cannot become URIs are reported to the caller as an
        // IllegalArgumentException.
        try {
            Platform2.openUri(new URL(link).toURI());
        } catch (MalformedURLException | URISyntaxException e) {
            throw new IllegalArgumentException("Invalid link: " + link, e);
        }
    }

    @Override
    public MessageType getMessageType() {
        return MessageType.OPEN_LINK;
    }
}
